/*
 * Builds the dropdown for a folder card on the same pattern as the file card's menu but without
 * Download, so it offers Rename, an optional Security and Delete, and draws icons with
 * MenuItemIcon from that file.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import com.evrevik.portal.R
import com.evrevik.portal.ui.theme.AppThemes

internal class FolderCardDropdownMenu(
    private val onEditClick: () -> Unit,
    private val onSecurityClick: (() -> Unit)?,
    private val onDeleteClick: () -> Unit,
    private val expanded: MutableState<Boolean>
) {

    // Each item closes the menu before running its action.
    private fun onEditItemClick() {
        expanded.value = false
        onEditClick()
    }

    private fun onSecurityItemClick() {
        expanded.value = false
        // Null-safe call: with no security callback the click only closes the menu, and that item
        // is then not shown anyway.
        onSecurityClick?.invoke()
    }

    private fun onDeleteItemClick() {
        expanded.value = false
        onDeleteClick()
    }

    // The menu's items, each a text with its icon, in the order edit, security, delete.
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") dropdownMenu: ColumnScope) {
        // Keyed on the edit callback, so a new callback from the caller rebuilds the wrapper; the
        // same holds for the other two items.
        val editValue = remember(onEditClick) { { onEditItemClick() } }
        DropdownMenuItem(
            text = { Text("Rename") },
            onClick = editValue,
            leadingIcon = { MenuItemIcon(R.drawable.fal_pen_to_square, AppThemes.Rename) }
        )
        val security = onSecurityClick
        // Without a security callback the menu has two items.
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
