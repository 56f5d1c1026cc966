/*
 * Standalone field validators that each turn a raw form value into a ValidationResult, which
 * either passes with no message or fails with the message of the first check that tripped. Text
 * validators trim their input before testing it. The optional-field validators take a canBeEmpty
 * flag that lets null or blank input through before any format rule runs. Callers can override the
 * default messages, but a few failure branches use fixed text instead.
 */
package com.evrevik.portal.utils

import java.util.Calendar

fun validateRequiredField(field: String, errorMessage: String = "This field is required"): ValidationResult {
    // Strip HTML tags before checking if blank
    val strippedText = field.trim().replace("<[^>]*>".toRegex(), "")
    return if (strippedText.isBlank()) {
        ValidationResult(false, errorMessage)
    } else {
        ValidationResult(true)
    }
}

fun validateRequiredIntField(field: Int?, errorMessage: String = "This field is required"): ValidationResult {
    // Zero counts as missing here, but negative numbers pass, unlike validateRequiredWholeNumber.
    return if (field == null || field == 0) {
        ValidationResult(false, errorMessage)
    } else {
        ValidationResult(true)
    }
}

// For Integer fields that must be a positive number
fun validateRequiredWholeNumber(
    number: Int?,
    errorMessage: String = "This field is required"
): ValidationResult {
    return if (number == null || number <= 0) {
        ValidationResult(false, errorMessage)
    } else {
        ValidationResult(true)
    }
}

fun validateAmount(
    amount: Double?,
    errorMessage: String = "Enter a valid amount",
    canBeEmpty: Boolean = false
): ValidationResult {
    if (amount == null && !canBeEmpty) {
        return ValidationResult(false, errorMessage)
    }
    // Zero passes, and the negative case reports fixed text rather than errorMessage.
    if (amount != null && amount < 0) {
        return ValidationResult(false, "Amount cannot be negative")
    }
    return ValidationResult(true)
}

fun validateDoubleText(
    doubleText: String,
    errorMessage: String = "Enter a valid number",
    emptyErrorMessage: String = "Number is required",
    negativeErrorMessage: String = "Number cannot be negative"
): ValidationResult {
    val trimmed = doubleText.trim()
    return when {
        // The checks are ordered so each message is specific: "" is empty, "abc" is not a number,
        // "-1" is negative.
        trimmed.isEmpty() -> ValidationResult(false, emptyErrorMessage)
        trimmed.toDoubleOrNull() == null -> ValidationResult(false, errorMessage)
        trimmed.toDoubleOrNull()!! < 0 -> ValidationResult(false, negativeErrorMessage)
        else -> ValidationResult(true)
    }
}

fun validateDate(
    date: String?,
    errorMessage: String = "Date is required",
    canBeEmpty: Boolean = false
): ValidationResult {
    // With canBeEmpty set, every value passes and no format check runs. Otherwise the two exact
    // strings shown are rejected just like null or blank.
    if (!canBeEmpty) {
        if (date.isNullOrBlank() || date == "1900-01-01" || date == "0001-01-01") {
            return ValidationResult(false, errorMessage)
        }
    }
    return ValidationResult(true)
}

fun validateEmail(
    email: String?,
    errorMessage: String = "Enter a valid email address",
    canBeEmpty: Boolean = false
): ValidationResult {
    // An empty value reports fixed "Email is required" text, not errorMessage.
    if (email.isNullOrBlank()) return if (canBeEmpty) ValidationResult(true) else ValidationResult(false, "Email is required")
    return if (email.matches(Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))) ValidationResult(true) else ValidationResult(false, errorMessage)
}

fun validateZipCode(
    zip: String?,
    errorMessage: String = "Enter a valid ZIP code",
    canBeEmpty: Boolean = false
): ValidationResult {
    if (zip.isNullOrBlank()) return if (canBeEmpty) ValidationResult(true) else ValidationResult(false, "ZIP code is required")
    // This accepts "12345", "12345-6789" or "12345 6789".
    return if (zip.trim().matches(Regex("^\\d{5}(?:[-\\s]\\d{4})?$"))) ValidationResult(true) else ValidationResult(false, errorMessage)
}

fun validatePhoneNumber(
    phone: String?,
    errorMessage: String = "Enter a valid phone number",
    canBeEmpty: Boolean = false
): ValidationResult {
    if (phone.isNullOrBlank()) return if (canBeEmpty) ValidationResult(true) else ValidationResult(false, errorMessage)
    // Every character except digits and plus is dropped first, so "(555) 123-4567" becomes
    // "5551234567", which has 10 digits and passes.
    val cleanedPhone = phone.replace("[^0-9+]".toRegex(), "")
    return if (cleanedPhone.matches(Regex("^\\+?[0-9]{10,15}$"))) ValidationResult(true) else ValidationResult(false, errorMessage)
}

fun validateWebAddress(
    url: String?,
    errorMessage: String = "Enter a valid web address",
    canBeEmpty: Boolean = false
): ValidationResult {
    if (url.isNullOrBlank()) {
        return if (canBeEmpty) ValidationResult(true) else ValidationResult(false, errorMessage)
    }
    val trimmedUrl = url.trim()
    return if (trimmedUrl.matches(Regex("^(https?://)?([\\w.-]+)\\.([a-zA-Z]{2,})(:\\d+)?(/.*)?$"))) {
        ValidationResult(true)
    } else {
        ValidationResult(false, errorMessage)
    }
}

fun validateYearField(
    value: String,
    invalidMessage: String = "Enter a valid 4-digit year",
    requiredMessage: String = "Year is required",
    fieldLabel: String = "Year",
    minYear: Int = 2000,
    maxYear: Int = Calendar.getInstance().get(Calendar.YEAR)
): ValidationResult {
    val trimmed = value.trim()
    return when {
        trimmed.isBlank() -> ValidationResult(false, requiredMessage)
        !trimmed.matches(Regex("^\\d{4}$")) -> ValidationResult(false, invalidMessage)
        // With the default minimum, "1999" passes the 4-digit check but fails here.
        trimmed.toInt() !in minYear..maxYear -> ValidationResult(false, "$fieldLabel must be between $minYear and $maxYear")
        else -> ValidationResult(true)
    }
}

fun validateHoursField(
    input: String,
    errorMessage: String = "Enter a valid number",
    emptyErrorMessage: String = "Hours are required",
    zeroErrorMessage: String = "Hours must be greater than 0"
): ValidationResult {
    val trimmed = input.trim()
    return when {
        trimmed.isEmpty() -> ValidationResult(false, emptyErrorMessage)
        trimmed.toDoubleOrNull() == null -> ValidationResult(false, errorMessage)
        // Any text that parses to zero, such as "0.00", gets the zero message.
        trimmed.toDoubleOrNull() == 0.0 -> ValidationResult(false, zeroErrorMessage)
        else -> ValidationResult(true)
    }
}
