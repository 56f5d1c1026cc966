/*
 * Checks the fields of a work order form and returns true only when every rule passes. Every error
 * setter, the work-order type included, is cleared to null first. Each check then runs without
 * returning early, so all failing fields show messages together. Email may be left blank. When the
 * client type is exactly "Business", only a company name is required; any other value requires
 * first and last names.
 */
package com.evrevik.portal.validators

import com.evrevik.portal.helpers.Validator

fun validateWorkOrder(
    woType: String,
    email: String,
    clientType: String,
    companyName: String,
    firstName: String,
    lastName: String,
    address1: String,
    city: String,
    state: String,
    zip: String,
    status: String,
    woTypeErrorSetter: (String?) -> Unit,
    emailErrorSetter: (String?) -> Unit,
    clientTypeErrorSetter: (String?) -> Unit,
    companyNameErrorSetter: (String?) -> Unit,
    firstNameErrorSetter: (String?) -> Unit,
    lastNameErrorSetter: (String?) -> Unit,
    addressErrorSetter: (String?) -> Unit,
    cityErrorSetter: (String?) -> Unit,
    stateErrorSetter: (String?) -> Unit,
    zipErrorSetter: (String?) -> Unit,
    statusErrorSetter: (String?) -> Unit
): Boolean {
    // Resetting all messages up front is what removes errors for fields that now pass, since
    // passing checks never touch their setter.
    woTypeErrorSetter(null)
    emailErrorSetter(null)
    clientTypeErrorSetter(null)
    companyNameErrorSetter(null)
    firstNameErrorSetter(null)
    lastNameErrorSetter(null)
    addressErrorSetter(null)
    cityErrorSetter(null)
    stateErrorSetter(null)
    zipErrorSetter(null)
    statusErrorSetter(null)

    var isValid = true

    if (woType.isBlank()) {
        woTypeErrorSetter("Select a work order type.")
        isValid = false
    }

    // An empty email is allowed; a non-empty one must satisfy Validator.isValidEmail.
    if (email.isNotBlank() && !Validator.isValidEmail(email)) {
        emailErrorSetter("Enter a valid email address.")
        isValid = false
    }

    if (clientType.isBlank()) {
        clientTypeErrorSetter("Select a client type.")
        isValid = false
    }

    // A blank client type also lands in the else branch, so it produces the client-type error plus
    // any missing-name errors.
    if (clientType == "Business") {
        if (companyName.isBlank()) {
            companyNameErrorSetter("Enter a company name.")
            isValid = false
        }
    } else {
        if (firstName.isBlank()) {
            firstNameErrorSetter("Enter a first name.")
            isValid = false
        }
        if (lastName.isBlank()) {
            lastNameErrorSetter("Enter a last name.")
            isValid = false
        }
    }

    if (address1.isBlank()) {
        addressErrorSetter("Enter an address.")
        isValid = false
    }

    if (city.isBlank()) {
        cityErrorSetter("Enter a city.")
        isValid = false
    }

    if (state.isBlank()) {
        stateErrorSetter("Select a state.")
        isValid = false
    }

    // A blank zip reports "Enter a zip code." only; the format check runs just for non-blank
    // input.
    if (zip.isBlank()) {
        zipErrorSetter("Enter a zip code.")
        isValid = false
    } else if (!Validator.isValidZip(zip)) {
        zipErrorSetter("Enter a valid zip code.")
        isValid = false
    }

    if (status.isBlank()) {
        statusErrorSetter("Select a status.")
        isValid = false
    }

    return isValid
}
