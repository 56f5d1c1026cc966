/*
 * Holds one employee's form fields as an immutable value; every property has a default, so
 * EmployeeUiState() gives a blank form.
 */
package com.evrevik.portal.uistates

/**
 * Optional fields are nullable and default to null, required text defaults to empty, and
 * isEmployee starts true.
 */
data class EmployeeUiState(
    val employeeID: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val address1: String = "",
    val address2: String? = null,
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val email: String = "",
    val notes: String? = null,
    val isEmployee: Boolean = true,
    val birthdate: String = "",
    val ssn: String = "",
    val payRate: Double = 0.0,
    val phoneType: String? = null,
    val phoneName: String? = null,
    val customName: String? = null,
    val phoneExtension: String? = null
)
