/*
 * Holds an employee ID and flag; company and name are nullable with placeholder defaults.
 */
package com.evrevik.portal.models

data class MoveEmployeeModel(
    val employeeID: String,
    val companyName: String? = "Company",
    val firstName: String? = "First",
    val lastName: String? = "Last",
    val isEmployee: Boolean
)
