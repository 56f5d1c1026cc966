/*
 * Stateless helpers that turn raw values (ISO or UTC date strings, nullable names, amounts, phone
 * and SSN digits, file names and URIs) into display text or drawable IDs. The functions stand
 * alone, except that phoneNumberToString builds on formatPhoneNumber and the Double formatQuantity
 * delegates to the BigDecimal one. Most return a fixed fallback such as "", "N/A" or the input
 * itself for null, blank or unparsable input instead of throwing. displayLocalDate and
 * displayLocalTime are the exceptions and let parse and zone errors propagate.
 */
package com.evrevik.portal.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.evrevik.portal.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

object PublicFunctions {
    fun convertYesNoFromBool(value: Boolean): String {
        return if (value) {
            "Yes"
        } else {
            "No"
        }
    }

    /**
     * The company name wins when non-empty; otherwise the two names are joined and trimmed, so a
     * missing part leaves no stray space and both missing gives "".
     */
    fun displayClientName(compName: String?, firstName: String?, lastName: String?): String {
        return if (!compName.isNullOrEmpty()) {
            compName
        } else {
            "${firstName.orEmpty()} ${lastName.orEmpty()}".trim()
        }
    }

    fun displayDay(dateStr: String) : String {
        val isoFormatter = DateTimeFormatter.ISO_DATE_TIME

        // ISO_DATE_TIME accepts an optional offset, but parsing into LocalDateTime keeps the
        // wall-clock fields as written, so "2026-02-04T23:30:00Z" gives "04" with no zone shift;
        // only parse failures are caught and give "".
        return try {
            val dateTime = LocalDateTime.parse(dateStr, isoFormatter)
            val dayFormatter = DateTimeFormatter.ofPattern("dd", Locale.getDefault())
            dateTime.format(dayFormatter)
        } catch (e: DateTimeParseException) {
            ""
        }
    }

    fun displayFullName(firstName: String?, lastName: String?) : String {
        // Both names are required; if either is null or blank the result is "" rather than half a
        // name.
        return if (firstName.isNullOrBlank() || lastName.isNullOrBlank())
            ""
        else
            "$firstName $lastName"
    }

    /**
     * Instant.parse needs a UTC instant with an offset, such as "2026-02-05T03:00:00Z", and the
     * date is taken in the given zone, so America/Chicago gives 2026-02-04; neither the parse nor
     * ZoneId.of is guarded.
     */
    fun displayLocalDate(timeZoneId: String, utcDateTime: String) : LocalDate {
        val zoneId = ZoneId.of(timeZoneId)

        return Instant
            .parse(utcDateTime)
            .atZone(zoneId)
            .toLocalDate()
    }

    /**
     * Same conversion as displayLocalDate but keeps the time of day, so "2026-02-05T03:00:00Z" in
     * America/Chicago gives 21:00.
     */
    fun displayLocalTime(timeZoneId: String, utcDateTime: String) : LocalTime {
        val zoneId = ZoneId.of(timeZoneId)

        return Instant
            .parse(utcDateTime)
            .atZone(zoneId)
            .toLocalTime()
    }

    fun displayMonth(dateStr: String) : String {
        val isoFormatter = DateTimeFormatter.ISO_DATE_TIME
        return try {
            val dateTime = LocalDateTime.parse(dateStr, isoFormatter)
            // "MMMM" is the full month name in the device locale, e.g. "February" under English.
            val monthFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())
            dateTime.format(monthFormatter)
        } catch (e: DateTimeParseException) {
            ""
        }
    }

    fun displayPhoneName(phoneName: String?, customName: String?): String {
        return if (!phoneName.isNullOrEmpty()) {
            // The "Custom" type shows the user-supplied name instead, or "" if that is null.
            if (phoneName == "Custom") {
                customName ?: ""
            } else {
                phoneName
            }
        } else {
            ""
        }
    }

    fun extensionIcon(fileName: String): Int {
        // The extension is the text after the last dot, lowercased; a name with no dot yields ""
        // and falls to the generic file icon.
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return when (extension) {
            "pdf" -> R.drawable.pdf
            "doc", "docx" -> R.drawable.word
            "xls", "xlsx" -> R.drawable.excel
            "jpg", "jpeg" -> R.drawable.jpg
            "png" -> R.drawable.png
            "bmp" -> R.drawable.bmp
            "txt" -> R.drawable.txt
            "psd", "pdd", "psdt" -> R.drawable.photoshop
            "xml" -> R.drawable.excel
            "bin" -> R.drawable.bin
            else -> R.drawable.file
        }
    }

    fun formatCurrency(amount: Double?): String {
        if (amount == null) return "$0"

        // The whole-number test compares against the truncated Int, so 12.0 prints as "$12" and
        // 12.5 goes to US currency formatting as "$12.50"; amounts beyond Int range never compare
        // equal and also take the currency path.
        return if (amount == amount.toInt().toDouble()) {
            // It's a whole number, drop decimals
            "$${amount.toInt()}"
        } else {
            // Use standard currency formatting
            val format = NumberFormat.getCurrencyInstance(Locale.US)
            format.format(amount)
        }
    }

    fun formatDate(dateStr: String?): String {
        if (dateStr.isNullOrBlank()) return "N/A"

        return try {
            // LocalDate.parse accepts only yyyy-MM-dd, so a full date-time string throws and
            // becomes "N/A".
            val date = LocalDate.parse(dateStr)
            // 1900-01-01 and 0001-01-01 are shown as "N/A", the same as a missing date.
            if (date == LocalDate.of(1900, 1, 1) || date == LocalDate.of(1, 1, 1)) {
                "N/A"
            } else {
                // "2026-02-04" becomes "2/4/2026".
                date.format(DateTimeFormatter.ofPattern("M/d/yyyy"))
            }
        } catch (e: Exception) {
            "N/A"
        }
    }

    fun formatDateTime(dateTime: String?): String {
        return if (dateTime.isNullOrBlank()) {
            ""
        } else {
            try {
                val inputFormatter = DateTimeFormatter.ISO_DATE_TIME
                val dateFormatter = DateTimeFormatter.ofPattern("M/d/yyyy")
                val timeFormatter = DateTimeFormatter.ofPattern("h:mm a")

                val localDateTime = LocalDateTime.parse(dateTime, inputFormatter)
                val datePart = localDateTime.format(dateFormatter)
                val timePart = localDateTime.format(timeFormatter)

                "$datePart @ $timePart"
            } catch (e: Exception) {
                ""
            }
        }
    }

    fun formatDecimal(value: Double): String {
        // Going through the Double's string form avoids binary noise, and toPlainString prevents
        // exponent output: 1000.0 strips to 1E+3 but prints "1000", and 2.50 prints "2.5".
        return BigDecimal(value.toString()).stripTrailingZeros().toPlainString()
    }

    fun formatLongDate(date: LocalDate?): String {
        if (date == null) return "N/A"
        // The pattern uses the device locale, so in English 2026-02-04 prints "Wednesday, February
        // 4, 2026".
        val formatter = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy")
        return date.format(formatter)
    }

    fun formatLongDateTime(timeZoneId: String, utcString: String): String {
        // The input must have exactly three fraction digits and no offset;
        // "2026-02-04T12:00:00.000" with America/Chicago gives "Wednesday, February 4, 2026 @ 6:00
        // AM", and any parse or zone failure returns the input unchanged.
        return try {
            // 1. Target timezone
            val targetZone = ZoneId.of(timeZoneId)

            // 2. Formatter for "2026-02-04T12:00:00.000" (No offset/no Z)
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

            // 3. Parse as a local date-time without offset
            val rawDateTime = java.time.LocalDateTime.parse(utcString, formatter)

            // 4. Treat that raw date as UTC, then shift to Target Zone
            val zonedTime = rawDateTime.atZone(ZoneOffset.UTC).withZoneSameInstant(targetZone)

            // 5. Output: "Friday, February 6, 2026 @ 12:00 PM"
            val outputPattern = "EEEE, MMMM d, yyyy @ h:mm a"
            // Locale.US keeps the day, month and AM/PM text in English whatever the device locale.
            val displayFormatter = DateTimeFormatter.ofPattern(outputPattern, Locale.US)

            zonedTime.format(displayFormatter)
        } catch (e: Exception) {
            utcString
        }
    }

    fun formatPayRate(amount: Double?): String {
        if (amount == null) return ""
        // Whole amounts drop the ".0", so 452.0 gives "452"; other values use Double's own string
        // form.
        return if (amount == amount.toInt().toDouble()) {
            // It's a whole number, return it without decimals
            amount.toInt().toString()
        } else {
            // It has decimals, return the full value (e.g., "452.5")
            amount.toString()
        }
    }

    fun formatPhoneNumber(phone: String): String {
        // All non-digits are stripped first; exactly ten digits gives "(512) 555-0100", while any
        // other count, such as "15125550100" with a leading 1, returns the input untouched.
        val digits = phone.replace(Regex("[^0-9]"), "")
        return if (digits.length == 10) {
            val area = digits.substring(0, 3)
            val mid = digits.substring(3, 6)
            val end = digits.substring(6)
            "($area) $mid-$end"
        } else {
            phone
        }
    }

    /**
     * The number as formatPhoneNumber shows it, then " Ext. " and the extension when there is one:
     * ("5125550100", "204") gives "(512) 555-0100 Ext. 204".
     */
    fun phoneNumberToString(phone: String, extension: String?): String =
        formatPhoneNumber(phone) + if (extension.isNullOrBlank()) "" else " Ext. $extension"

    fun formatQuantity(value: BigDecimal): String {
        val stripped = value.stripTrailingZeros()
        // A value with no fraction after stripping, such as 5.000, prints as "5"; fractional
        // values round half-up to two places, so 1.005 gives "1.01" and 2.5 gives "2.50".
        return if (stripped.scale() <= 0) {
            value.setScale(0, RoundingMode.DOWN).toPlainString()
        } else {
            value.setScale(2, RoundingMode.HALF_UP).toPlainString()
        }
    }

    fun formatQuantity(value: Double): String {
        // BigDecimal.valueOf goes through Double's string form, so 0.1 stays 0.1 rather than its
        // binary expansion.
        return formatQuantity(BigDecimal.valueOf(value))
    }

    @SuppressLint("UseKtx")
    fun formatSSN(ssn: String?): String {
        if (ssn.isNullOrBlank()) return "N/A"

        // Separators are ignored, so "123 45 6789" and "123-45-6789" both give "123-45-6789"; any
        // count other than nine digits gives "Invalid SSN".
        val digits = ssn.filter { it.isDigit() }
        return if (digits.length == 9) {
            "${digits.substring(0, 3)}-${digits.substring(3, 5)}-${digits.substring(5)}"
        } else {
            "Invalid SSN"
        }
    }

    fun getFileName(context: Context, uri: Uri): String {
        var result: String? = null

        if (uri.scheme == "content") {
            // The query may return null, which skips this block; use closes the cursor, and
            // getColumnIndexOrThrow throws if DISPLAY_NAME is absent.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    result = cursor.getString(
                        cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    )
                }
            }
        }

        // Non-content URIs, an empty cursor or a null display name fall back to the last path
        // segment, and a null path gives "attachment".
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/')
            if (cut != null && cut != -1) {
                result = result?.substring(cut + 1)
            }
        }

        return result ?: "attachment"
    }

    @SuppressLint("DefaultLocale")
    fun getInitials(firstName: String?, lastName: String?) : String {
        // Only the first character of each name is uppercased; null or empty parts contribute "",
        // so ("ada", null) gives "A".
        val firstInitial = firstName?.take(1)?.uppercase() ?: ""
        val lastInitial = lastName?.take(1)?.uppercase() ?: ""
        return firstInitial + lastInitial
    }

    fun isImageFile(url: String): Boolean {
        // This is a case-insensitive suffix check only, so a URL with a query string after the
        // extension does not match.
        return url.endsWith(".jpg", true) ||
                url.endsWith(".jpeg", true) ||
                url.endsWith(".png", true) ||
                url.endsWith(".gif", true)
    }

    fun pluralizeLabel(count: Int, word: String): String {
        var label = word
        // Every count except 1 pluralizes, including 0 and negatives: (3, "Category") gives "(3)
        // Categories", while "Status" is left as is because it already ends in "s".
        if (count != 1) {
            // Very basic pluralization logic
            if (label.endsWith("y")) {
                label = label.dropLast(1) + "ies"
            } else if (!label.endsWith("s")) {
                label += "s"
            }
        }
        return "($count) $label"
    }

    fun pluralizeEvent(count: Int): String {
        // 1 gives "1 Item"; any other count gives, for example, "0 Items".
        val word = if (count == 1) "Item" else "Items"
        return "$count $word"
    }
}
