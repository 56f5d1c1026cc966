/*
 * Renders an outlined multi-line text field with a label drawn over its top border and an error
 * message beneath it. The function first folds each group of synonym parameters into one value. It
 * then builds the visual transformation, the height modifier and a line count that grows as the
 * user types. That count lives in remembered state that only the change handler writes, and it
 * raises the field's maxLines on the next recomposition. The caller owns the text: the field shows
 * whatever value resolves to and reports edits through onValueChange.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.ui.theme.AppThemes

/**
 * The screens name some parameters in other words: value (currentValue, text, fieldValue), label
 * (topLabel, labelText, fieldName), placeholder (placeHolder, placeHolderText, placeholderText,
 * floatingLabel, contentDescription), isError (showError, error), supportingText (errorMessage,
 * errorText, supportText, helperText), minLines (lines), isPassword (isPasswordField). A given
 * synonym wins over the default. visualTransformation is either a VisualTransformation or true
 * for a password mask; height is a Dp, or a line count as an Int.
 */
@Composable
fun FloatingLabeledTextField(
    modifier: Modifier = Modifier,
    value: String = "",
    onValueChange: (String) -> Unit,
    label: String = "",
    placeholder: String = "",
    isError: Boolean = false,
    supportingText: String? = null,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    readOnly: Boolean = false,
    width: Dp? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isPassword: Boolean = false,
    visualTransformation: Any? = null,
    height: Any? = null,
    fieldHeight: Dp? = null,
    currentValue: String? = null,
    text: String? = null,
    fieldValue: String? = null,
    topLabel: String? = null,
    labelText: String? = null,
    fieldName: String? = null,
    placeHolder: String? = null,
    placeHolderText: String? = null,
    placeholderText: String? = null,
    floatingLabel: String? = null,
    contentDescription: String? = null,
    showError: Boolean = false,
    error: Boolean = false,
    errorMessage: String? = null,
    errorText: String? = null,
    supportText: String? = null,
    helperText: String? = null,
    lines: Int? = null,
    keyBoardOptions: KeyboardOptions? = null,
    isPasswordField: Boolean = false,
) {
    // Resolution order is currentValue, then text, then fieldValue, then value. With currentValue
    // null and text "abc", the field shows "abc" even if value is also set.
    @Suppress("NAME_SHADOWING")
    val value = currentValue ?: text ?: fieldValue ?: value
    // The same left-to-right order applies: topLabel wins over labelText, which wins over
    // fieldName.
    @Suppress("NAME_SHADOWING")
    val label = topLabel ?: labelText ?: fieldName ?: label
    @Suppress("NAME_SHADOWING")
    val placeholder = placeHolder ?: placeHolderText ?: placeholderText ?: floatingLabel ?:
        contentDescription ?: placeholder
    // Any one of the three flags turns on the error state, and none of them can turn another off.
    @Suppress("NAME_SHADOWING")
    val isError = isError || showError || error
    // The four synonyms take priority over supportingText itself, so a caller passing both
    // errorMessage and supportingText sees errorMessage.
    @Suppress("NAME_SHADOWING")
    val supportingText = errorMessage ?: errorText ?: supportText ?: helperText ?: supportingText
    // An Int passed as height is read as a line count, but lines wins over it. A Dp height yields
    // null here and is handled below.
    @Suppress("NAME_SHADOWING")
    val minLines = lines ?: (height as? Int) ?: minLines
    @Suppress("NAME_SHADOWING")
    val keyboardOptions = keyBoardOptions ?: keyboardOptions
    // Passing true as visualTransformation is a third way to request the password mask.
    @Suppress("NAME_SHADOWING")
    val isPassword = isPassword || isPasswordField || visualTransformation == true
    // fieldHeight wins over a Dp height. With neither, the empty Modifier leaves the height to the
    // text field. An Int or any other type passed as height adds no height constraint here.
    val fieldHeightModifier = (fieldHeight ?: height as? Dp)?.let { Modifier.height(it) } ?: Modifier

    // Starts at minLines and is kept across recompositions by remember. Only handleChange writes
    // to it.
    val linesState = remember { mutableIntStateOf(minLines) }

    // A given width fixes the column's width; otherwise the column spans its parent. It is chained
    // after the caller's modifier.
    val fieldWrapWidth = if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()

    Column(
        modifier = modifier.then(fieldWrapWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box stacks its children, so the label Box declared after the field is drawn on top
        // of the field's border.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The password check comes first, so the mask overrides any VisualTransformation the
            // caller also passed. A value that is neither true nor a VisualTransformation, such as
            // false, leaves the text unmasked.
            val transformation: VisualTransformation = when {
                isPassword -> PasswordVisualTransformation()
                visualTransformation is VisualTransformation -> visualTransformation
                else -> VisualTransformation.None
            }

            // Grows the allowed line count with the number of lines typed
            val handleChange = remember(onValueChange, minLines, maxLines) {
                { v: String ->
                    onValueChange(v)
                    // Counts the pieces around each newline: "a\nb\n" gives 3, so a trailing
                    // newline makes room for the empty line the cursor sits on. An empty string
                    // still counts as 1. With minLines 2, "a" gives 2.
                    // maxLines caps the growth.
                    linesState.intValue =
                        kotlin.math.max(minLines, kotlin.math.min(maxLines, v.split("\n").size))
                }
            }

            // maxLines follows the stored line count. With minLines 1 and maxLines 5, typing seven
            // lines stores 5, so the field shows up to five lines. Before any edit, the stored
            // count equals minLines.
            OutlinedTextField(
                value = value,
                onValueChange = handleChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(fieldHeightModifier)
                    .wrapContentHeight(),
                enabled = true,
                readOnly = readOnly,
                placeholder = { if (value.isEmpty()) Text(text = placeholder, color = AppThemes.placeholder) },
                isError = isError,
                visualTransformation = transformation,
                keyboardOptions = keyboardOptions,
                singleLine = false,
                maxLines = kotlin.math.max(minLines, linesState.intValue),
                minLines = minLines,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    disabledTextColor = AppThemes.placeholder,
                    errorTextColor = MaterialTheme.colorScheme.error,
                    focusedContainerColor = MaterialTheme.colorScheme.background,
                    unfocusedContainerColor = MaterialTheme.colorScheme.background,
                    errorContainerColor = MaterialTheme.colorScheme.background,
                    cursorColor = MaterialTheme.colorScheme.primary,
                )
            )

            // Floating label with opaque background to "cut" the border, anchored at top with dynamic color
            Box(
                modifier = Modifier
                    .offset(y = (-10).dp)
                    .padding(start = 12.dp)
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The label switches to the scheme's error color whenever isError resolves true,
                // and uses onSurfaceVariant otherwise.
                Text(
                    text = label,
                    color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }

        // An error with no message, or a message while isError is false, renders nothing below the
        // field.
        if (isError && supportingText != null) {
            // Supporting text below the field (not floating), shown only in the error state
            Box(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 4.dp, vertical = 0.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The message is drawn in AppThemes.danger, not in the scheme's error color that
                // the label uses.
                Text(
                    text = supportingText,
                    modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                    color = AppThemes.danger,
                    fontSize = 12.sp
                )
            }
        }
    }
}
