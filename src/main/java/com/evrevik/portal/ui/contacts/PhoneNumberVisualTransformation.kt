package com.evrevik.portal.ui.contacts

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows up to ten typed digits as a US number, "5125550100" as "(512) 555-0100", while the field's
 * value stays the digits. Any other text (with other characters, or longer) is shown as typed.
 */
internal class PhoneNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text
        if (digits.isEmpty() || digits.length > 10 || !digits.all { it.isDigit() }) {
            return TransformedText(text, OffsetMapping.Identity)
        }
        val shown = StringBuilder()
        digits.forEachIndexed { i, c ->
            when (i) {
                0 -> shown.append('(')
                3 -> shown.append(") ")
                6 -> shown.append('-')
            }
            shown.append(c)
        }
        val formatted = shown.toString()
        val mapping = object : OffsetMapping {
            // Before the digit at offset: its position in the formatted text; at the end: the end.
            override fun originalToTransformed(offset: Int): Int =
                if (offset >= digits.length) formatted.length
                else offset + 1 + (if (offset >= 3) 2 else 0) + (if (offset >= 6) 1 else 0)

            // The number of digits shown before that position.
            override fun transformedToOriginal(offset: Int): Int =
                formatted.take(offset.coerceIn(0, formatted.length)).count { it.isDigit() }
        }
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
