/*
 * Carries one validator's outcome; errorMessage stays null on success.
 */
package com.evrevik.portal.utils

data class ValidationResult(val isValid: Boolean, val errorMessage: String? = null)
