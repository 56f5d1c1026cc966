package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Dropdown content for a file card with download, edit, security and delete items. The security
 * item appears only when onSecurityClick is not null.
 */
internal class FileCardDropdownMenu(
    private val onDownloadClick: () -> Unit,
    private val onEditClick: () -> Unit,
    private val onSecurityClick: (() -> Unit)?,
    private val onDeleteClick: () -> Unit,
    private val expanded: MutableState<Boolean>
): Function3<ColumnScope, Composer, Int, Unit> {

    // Each item closes the menu before running its action.
    private fun onDownloadItemClick() {
        // The menu is already closed if onDownloadClick throws.
        expanded.value = false
        onDownloadClick()
    }

    private fun onEditItemClick() {
        expanded.value = false
        onEditClick()
    }

    private fun onSecurityItemClick() {
        expanded.value = false
        // A null onSecurityClick does nothing here, although the item is not shown in that case.
        onSecurityClick?.invoke()
    }

    private fun onDeleteItemClick() {
        expanded.value = false
        onDeleteClick()
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        dropdownMenu: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        // Work is skipped only when bit 0x10 is set, bit 0x1 is clear and the composer allows
        // skipping. changed = 0x10 may skip, while changed = 0x11 always runs.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(
                    1111847255,
                    changed,
                    -1,
                    "com.evrevik.portal.ui.components.FileCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AttachmentCard.kt:304)"
                )
            composer.startReplaceGroup(-1744172543)
            // The handler is rebuilt only when onDownloadClick changes. expanded is a field and is
            // not compared.
            val downloadInvalid = composer.changed(onDownloadClick)
            var downloadValue = composer.rememberedValue()
            if (downloadInvalid || downloadValue === Composer.Empty) {
                downloadValue = { onDownloadItemClick() }
                composer.updateRememberedValue(downloadValue)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = `ComposableSingletons$AttachmentCardKt`.`lambda-9`,
                onClick = downloadValue as () -> Unit,
                null,
                leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-10`,
                null,
                false,
                null, null, null,
                composer,
                0xc06,
                0x1f4
            )
            composer.startReplaceGroup(-1744143619)
            val editInvalid = composer.changed(onEditClick)
            var editValue = composer.rememberedValue()
            if (editInvalid || editValue === Composer.Empty) {
                editValue = { onEditItemClick() }
                composer.updateRememberedValue(editValue)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = `ComposableSingletons$AttachmentCardKt`.`lambda-11`,
                onClick = editValue as () -> Unit,
                null,
                leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-12`,
                null,
                false,
                null, null, null,
                composer,
                0xc06,
                0x1f4
            )
            val security = onSecurityClick
            // The outer group wraps the optional item, so the delete item's slots line up whether
            // or not security is shown.
            composer.startReplaceGroup(-1744120779)
            if (security != null) {
                composer.startReplaceGroup(-947998081)
                // The remembered lambda is keyed on the same function that the lambda ends up
                // calling.
                val securityInvalid = composer.changed(security)
                var securityValue = composer.rememberedValue()
                if (securityInvalid || securityValue === Composer.Empty) {
                    securityValue = { onSecurityItemClick() }
                    composer.updateRememberedValue(securityValue)
                }
                composer.endReplaceGroup()
                DropdownMenuItem(
                    text = `ComposableSingletons$AttachmentCardKt`.`lambda-13`,
                    onClick = securityValue as () -> Unit,
                    null,
                    leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-14`,
                    null,
                    false,
                    null, null, null,
                    composer,
                    0xc06,
                    0x1f4
                )
            }
            // This must close the group opened before the null check, whichever branch ran.
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1744081505)
            // Delete stays last in the menu. Its handler is rebuilt only when onDeleteClick
            // changes.
            val deleteInvalid = composer.changed(onDeleteClick)
            var deleteValue = composer.rememberedValue()
            if (deleteInvalid || deleteValue === Composer.Empty) {
                deleteValue = { onDeleteItemClick() }
                composer.updateRememberedValue(deleteValue)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = `ComposableSingletons$AttachmentCardKt`.`lambda-15`,
                onClick = deleteValue as () -> Unit,
                null,
                leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-16`,
                null,
                false,
                null, null, null,
                composer,
                0xc06,
                0x1f4
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
