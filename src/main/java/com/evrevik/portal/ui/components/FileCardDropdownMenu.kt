/*
 * Builds the dropdown menu for a file card from four caller callbacks and the expanded state the
 * caller uses to show the menu. invoke emits the items and wires each one to a private handler.
 * MenuItemIcon draws each item's icon and is shared with the folder card's menu.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import com.evrevik.portal.R
import com.evrevik.portal.ui.theme.AppThemes

internal class FileCardDropdownMenu(
    private val onDownloadClick: () -> Unit,
    private val onEditClick: () -> Unit,
    private val onSecurityClick: (() -> Unit)?,
    private val onDeleteClick: () -> Unit,
    private val expanded: MutableState<Boolean>
) {

    // Each item closes the menu before running its action.
    private fun onDownloadItemClick() {
        expanded.value = false
        onDownloadClick()
    }

    private fun onEditItemClick() {
        expanded.value = false
        onEditClick()
    }

    private fun onSecurityItemClick() {
        expanded.value = false
        // With no security callback this only closes the menu, though the Security item is not
        // shown in that case.
        onSecurityClick?.invoke()
    }

    private fun onDeleteItemClick() {
        expanded.value = false
        onDeleteClick()
    }

    // The menu's items, each a text with its icon, in the order download, edit, security, delete.
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") dropdownMenu: ColumnScope) {
        // Remembered with onDownloadClick as key, so the wrapper is rebuilt only when the caller
        // passes a different download callback; the wrapper calls the private handler, which reads
        // the class's current fields.
        val downloadValue = remember(onDownloadClick) { { onDownloadItemClick() } }
        DropdownMenuItem(
            text = { Text("Download") },
            onClick = downloadValue,
            leadingIcon = { MenuItemIcon(R.drawable.fal_download, AppThemes.download) }
        )
        // The edit callback is offered under the label Rename.
        val editValue = remember(onEditClick) { { onEditItemClick() } }
        DropdownMenuItem(
            text = { Text("Rename") },
            onClick = editValue,
            leadingIcon = { MenuItemIcon(R.drawable.fal_pen_to_square, AppThemes.Rename) }
        )
        val security = onSecurityClick
        // The Security item appears only when a security callback is given; otherwise the menu
        // holds three items.
        if (security != null) {
            val securityValue = remember(security) { { onSecurityItemClick() } }
            DropdownMenuItem(
                text = { Text("Security") },
                onClick = securityValue,
                leadingIcon = { MenuItemIcon(R.drawable.fal_lock, AppThemes.Security) }
            )
        }
        val deleteValue = remember(onDeleteClick) { { onDeleteItemClick() } }
        DropdownMenuItem(
            text = { Text("Delete") },
            onClick = deleteValue,
            leadingIcon = { MenuItemIcon(R.drawable.fal_trash, AppThemes.delete) }
        )
    }
}

// The icon of a card menu item, in the item's own color.
@Composable
internal fun MenuItemIcon(icon: Int, tint: Color) {
    // Fixed at 18 dp, with no content description, so only the item's text labels it for
    // accessibility services.
    Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
}
