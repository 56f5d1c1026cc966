/*
 * Renders a Material 3 filled button that, while running, shows a running label with a small
 * spinner instead of its label and takes no clicks. The synonym parameters are first folded into
 * four locals that shadow the original names, and only those locals reach the Button. Colours come
 * from the theme's primary pair, and the disabled state uses the same colours at 60% alpha, so a
 * running button stays recognisable but looks dimmed.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The screens call this button under several names for the same four things: the click
 * (onClick, onSubmit), the running flag (isRunning, isLoading, isSaving, ...), the label
 * (buttonText, text, label, ...) and the label while running (isRunningText, loadingText, ...).
 * A given synonym wins over the default; the running flags add up, so any true one disables the
 * button. isEnabled false disables it too.
 */
@Composable
fun PrimarySubmitButton(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    isRunning: Boolean = false,
    buttonText: String = "Submit",
    isRunningText: String = "Processing...",
    isEnabled: Boolean = true,
    onSubmit: (() -> Unit)? = null,
    isLoading: Boolean = false,
    isSubmitting: Boolean = false,
    isSaving: Boolean = false,
    loading: Boolean = false,
    saving: Boolean = false,
    busy: Boolean = false,
    isWorking: Boolean = false,
    isProcessing: Boolean = false,
    isFormValid: Boolean = false,
    submitButtonIsSaving: Boolean = false,
    text: String? = null,
    label: String? = null,
    defaultText: String? = null,
    submitText: String? = null,
    submitIdle: String? = null,
    idleText: String? = null,
    normalText: String? = null,
    loadingText: String? = null,
    loadingLabel: String? = null,
    submittingText: String? = null,
    submittingLabel: String? = null,
    savingText: String? = null,
    savingLabel: String? = null,
    submitSaving: String? = null,
    inProgressLabel: String? = null,
    processingText: String? = null,
    busyText: String? = null,
    pendingText: String? = null,
) {
    // When both callbacks are given, onClick wins; when neither is given, the button still renders
    // and a click does nothing.
    @Suppress("NAME_SHADOWING")
    val onClick = onClick ?: onSubmit ?: {}
    // The result is an OR of all eleven flags, so isRunning false with isSaving true still yields
    // true and the running content is shown.
    @Suppress("NAME_SHADOWING")
    val isRunning = isRunning || isLoading || isSubmitting || isSaving || loading || saving ||
        busy || isWorking || isProcessing || isFormValid || submitButtonIsSaving
    // The first non-null synonym in this order wins, so text "Save" with label "Go" shows "Save".
    // Only when all of them are null does buttonText apply, which defaults to "Submit".
    @Suppress("NAME_SHADOWING")
    val buttonText = text ?: label ?: defaultText ?: submitText ?: submitIdle ?: idleText ?:
        normalText ?: buttonText
    // The running label follows the same rule: loadingText is tried first, and isRunningText,
    // which defaults to "Processing...", is used only when every synonym is null.
    @Suppress("NAME_SHADOWING")
    val isRunningText = loadingText ?: loadingLabel ?: submittingText ?: submittingLabel ?:
        savingText ?: savingLabel ?: submitSaving ?: inProgressLabel ?: processingText ?:
        busyText ?: pendingText ?: isRunningText
    val primary = MaterialTheme.colorScheme.primary
    val onPrimary = MaterialTheme.colorScheme.onPrimary
    val shape = RoundedCornerShape(4.dp)
    // The disabled colours are what show while running, because running disables the button.
    val colors = ButtonDefaults.buttonColors(
        containerColor = primary,
        contentColor = onPrimary,
        disabledContainerColor = primary.copy(alpha = 0.6f),
        disabledContentColor = onPrimary.copy(alpha = 0.6f)
    )
    
    // The button is enabled only when no running flag is set and isEnabled is true; for example,
    // isEnabled true with busy true leaves it disabled.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = !isRunning && isEnabled,
        shape = shape,
        colors = colors
    ) {
        // While running, the content is a centred row: the running label, an 8 dp gap, then a 16
        // dp spinner in the same onPrimary colour.
        if (isRunning) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(text = isRunningText, color = onPrimary, fontSize = 16.sp)
                Spacer(Modifier.width(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = onPrimary,
                    strokeWidth = 2.dp
                )
            }
        } else {
            // When idle, only the resolved label is shown, with no spinner.
            Text(text = buttonText, color = onPrimary, fontSize = 16.sp)
        }
    }
}
