package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Dropdown content for a folder card with edit, security and delete items. The security item
 * appears only when onSecurityClick is not null.
 */
internal class FolderCardDropdownMenu(
    private val onEditClick: () -> Unit,
    private val onSecurityClick: (() -> Unit)?,
    private val onDeleteClick: () -> Unit,
    private val expanded: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {

    // Each item closes the menu before running its action.
    private fun onEditItemClick() {
        // The menu is already closed if onEditClick throws.
        expanded.value = false
        onEditClick()
    }

    private fun onSecurityItemClick() {
        expanded.value = false
        // A null onSecurityClick does nothing here, although the item is hidden in that case.
        onSecurityClick?.invoke()
    }

    private fun onDeleteItemClick() {
        expanded.value = false
        onDeleteClick()
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(dropdownMenu: ColumnScope, composer: Composer, changed: Int) {
        // Work is skipped only when bit 0x10 is set, bit 0x1 is clear and the composer allows
        // skipping. changed = 0x10 may skip, while changed = 0x11 always runs.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(
                    -1885854704,
                    changed,
                    -1,
                    "com.evrevik.portal.ui.components.FolderCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AttachmentCard.kt:137)"
                )
            composer.startReplaceGroup(441362703)
            // The handler is rebuilt only when onEditClick changes. expanded is not compared.
            val editInvalid = composer.changed(onEditClick)
            var editValue = composer.rememberedValue()
            if (editInvalid || editValue === Composer.Empty) {
                editValue = { onEditItemClick() }
                composer.updateRememberedValue(editValue)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = `ComposableSingletons$AttachmentCardKt`.`lambda-2`,
                onClick = editValue as () -> Unit,
                null,
                leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-3`,
                null,
                false,
                null, null, null,
                composer,
                0xc06,
                0x1f4
            )
            val security = onSecurityClick
            // The outer group wraps the optional item, so the delete item's slots stay aligned
            // when security is absent.
            composer.startReplaceGroup(441385543)
            if (security != null) {
                composer.startReplaceGroup(1962550673)
                val securityInvalid = composer.changed(security)
                var securityValue = composer.rememberedValue()
                if (securityInvalid || securityValue === Composer.Empty) {
                    securityValue = { onSecurityItemClick() }
                    composer.updateRememberedValue(securityValue)
                }
                composer.endReplaceGroup()
                DropdownMenuItem(
                    text = `ComposableSingletons$AttachmentCardKt`.`lambda-4`,
                    onClick = securityValue as () -> Unit,
                    null,
                    leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-5`,
                    null,
                    false,
                    null, null, null,
                    composer,
                    0xc06,
                    0x1f4
                )
            }
            // This closes the group opened before the null check on both paths.
            composer.endReplaceGroup()
            composer.startReplaceGroup(441424817)
            // The delete handler is rebuilt only when onDeleteClick changes.
            val deleteInvalid = composer.changed(onDeleteClick)
            var deleteValue = composer.rememberedValue()
            if (deleteInvalid || deleteValue === Composer.Empty) {
                deleteValue = { onDeleteItemClick() }
                composer.updateRememberedValue(deleteValue)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = `ComposableSingletons$AttachmentCardKt`.`lambda-6`,
                onClick = deleteValue as () -> Unit,
                null,
                leadingIcon = `ComposableSingletons$AttachmentCardKt`.`lambda-7`,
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
