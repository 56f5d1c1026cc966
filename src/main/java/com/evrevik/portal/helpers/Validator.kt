package com.evrevik.portal.helpers

object Validator {

    /** Basic email: one @, non-empty local & domain, domain has a dot and a valid TLD length (2–6) */
    fun isValidEmail(email: String): Boolean {
        val pattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$"
        return email.matches(Regex(pattern))
    }

    /** ZIP: 5-digit (e.g., 12345) or ZIP+4 (e.g., 12345-6789 or 12345 6789) */
    fun isValidZip(zip: String): Boolean {
        // \s accepts any whitespace, such as a tab, as the ZIP+4 separator.
        val pattern = "^\\d{5}(?:[-\\s]\\d{4})?$"
        return zip.matches(Regex(pattern))
    }
}
