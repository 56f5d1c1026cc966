/*
 * Holds one person's name, address, contact, identity, pay and phone details as an immutable
 * value, where nullable fields mark data that may be absent.
 */
package com.evrevik.portal.models

data class EmployeesModel(
    val employeeID: String,
    val companyName: String?,
    val firstName: String,
    val lastName: String,
    val address1: String,
    val address2: String?,
    val city: String,
    val state: String,
    val zip: String,
    val email: String,
    val notes: String?,
    val isEmployee: Boolean,
    val birthdate: String,
    val ssn: String,
    val dateAdded: String,
    val payRate: Double,
    val phoneType: String?,
    val phoneName: String?,
    val customName: String?,
    val phoneExtension: String?,
    val phones: List<PhonesModel> = emptyList()
)
