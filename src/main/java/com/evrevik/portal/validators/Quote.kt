/*
 * Checks the fields of a quote form and returns true only when every rule passes. Each field's
 * setter is first cleared to null. Each rule then runs on its own, so one call reports every
 * failing field rather than stopping at the first. Email is optional, and the client type decides
 * which name fields are required.
 */
package com.evrevik.portal.validators

import com.evrevik.portal.helpers.Validator

fun validateQuote(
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
    // Clearing every setter first means a field fixed since the last call loses its stale message,
    // because a passing rule never calls its setter again.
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

    // A blank email passes; only a non-empty one is checked for format.
    if (email.isNotBlank() && !Validator.isValidEmail(email)) {
        emailErrorSetter("Enter a valid email address.")
        isValid = false
    }

    if (clientType.isBlank()) {
        clientTypeErrorSetter("Select a client type.")
        isValid = false
    }

    // This is an exact, case-sensitive match. Any other value, blank included, takes the else
    // branch, so a blank client type gets both the client-type error and the first- and last-name
    // errors.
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

    // The else-if means a blank zip gets only "Enter a zip code." and is never also checked for
    // format.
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
