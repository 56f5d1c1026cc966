/*
 * Builds the cards of an attachment list. FileCard and FolderCard each reduce their alias
 * parameters to one value per role, pick an icon and a details line, and hand these to the private
 * AttachmentCardFrame, which lays out a checkbox, the icon, the name, the details and an actions
 * button. Each card remembers its own expanded flag and passes that same MutableState both to the
 * frame, whose button opens it, and to the menu builder. Each menu builder returns a ColumnScope
 * lambda, which is invoked with the frame's scope. FolderBackCard is a separate, plain clickable
 * row.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.R
import com.evrevik.portal.helpers.PublicFunctions

/**
 * The cards of an attachments page: a file or a folder with a selection box, its name and security
 * level, and a menu of actions (FileCardDropdownMenu, FolderCardDropdownMenu); and the card that
 * leads back to the parent folder. The screens name the parameters in other words too: id
 * (itemId), url (path), security (access), selected (isChecked, isSelected), onSelect
 * (onCheckToggle, onCheckedChange), onOpen (onClick), onDownload (onDownloadClick), onRename
 * (renameClick), onSecurity (securityClick) and onDelete (deleteClick).
 */
@Composable
fun FileCard(
    modifier: Modifier = Modifier,
    id: Int = 0,
    name: String,
    url: String = "",
    size: Long = 0,
    security: String = "",
    selected: Boolean = false,
    onSelect: ((Boolean) -> Unit)? = null,
    onDownload: (() -> Unit)? = null,
    onRename: (() -> Unit)? = null,
    onSecurity: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    itemId: Int? = null,
    path: String? = null,
    access: String? = null,
    isChecked: Boolean = false,
    isSelected: Boolean = false,
    onCheckToggle: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    onDownloadClick: (() -> Unit)? = null,
    renameClick: (() -> Unit)? = null,
    securityClick: (() -> Unit)? = null,
    deleteClick: (() -> Unit)? = null,
) {
    // Keyed on itemId when it is given, otherwise on id, so a change of item resets the flag to
    // closed; a card that leaves both at their defaults keys on 0.
    val expanded = remember(itemId ?: id) { mutableStateOf(false) }
    // Each alias group resolves with ?: in parameter order, so the first non-null value wins.
    // Selection is the OR of the three flags. The icon comes from path, then url, then name when
    // url is empty. Passing onClick = null leaves the file card itself not tappable.
    AttachmentCardFrame(
        modifier = modifier,
        icon = PublicFunctions.extensionIcon(path ?: url.ifEmpty { name }),
        name = name,
        details = "${formatFileSize(size)} · Security: ${access ?: security}",
        selected = selected || isChecked || isSelected,
        onSelect = onSelect ?: onCheckToggle ?: onCheckedChange ?: {},
        onClick = null,
        expanded = expanded
    ) {
        // Download, rename and delete fall back to no-ops, but the security handler stays null
        // when neither onSecurity nor securityClick is given; the returned content is invoked with
        // the frame's ColumnScope as this.
        FileCardDropdownMenu(
            onDownloadClick = onDownload ?: onDownloadClick ?: {},
            onEditClick = onRename ?: renameClick ?: {},
            onSecurityClick = onSecurity ?: securityClick,
            onDeleteClick = onDelete ?: deleteClick ?: {},
            expanded = expanded
        )(this)
    }
}

/**
 * Resolves its parameters as FileCard does, but with the fixed folder drawable and no size in the
 * details. Because the open handler falls back to {} and is never null, a folder card is always
 * clickable.
 */
@Composable
fun FolderCard(
    modifier: Modifier = Modifier,
    id: Int = 0,
    name: String,
    security: String = "",
    selected: Boolean = false,
    onSelect: ((Boolean) -> Unit)? = null,
    onOpen: (() -> Unit)? = null,
    onRename: (() -> Unit)? = null,
    onSecurity: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    itemId: Int? = null,
    access: String? = null,
    isChecked: Boolean = false,
    isSelected: Boolean = false,
    onCheckToggle: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    renameClick: (() -> Unit)? = null,
    securityClick: (() -> Unit)? = null,
    deleteClick: (() -> Unit)? = null,
) {
    val expanded = remember(itemId ?: id) { mutableStateOf(false) }
    AttachmentCardFrame(
        modifier = modifier,
        icon = R.drawable.folder,
        name = name,
        details = "Security: ${access ?: security}",
        selected = selected || isChecked || isSelected,
        onSelect = onSelect ?: onCheckToggle ?: onCheckedChange ?: {},
        onClick = onOpen ?: onClick ?: {},
        expanded = expanded
    ) {
        // No download handler is passed for folders; edit, security and delete resolve as in
        // FileCard.
        FolderCardDropdownMenu(
            onEditClick = onRename ?: renameClick ?: {},
            onSecurityClick = onSecurity ?: securityClick,
            onDeleteClick = onDelete ?: deleteClick ?: {},
            expanded = expanded
        )(this)
    }
}

/**
 * Leads back to the parent folder.
 */
@Composable
fun FolderBackCard(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Always clickable, with no checkbox or menu; it uses the same vertical padding, corner radius
    // and elevation as the frame.
    Card(
        modifier = modifier.padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no description; the "Back" text beside it carries the meaning.
            Icon(painterResource(R.drawable.fal_arrow_left), contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text("Back", fontSize = 14.sp)
        }
    }
}

// A tap on the card opens it when onClick is given; the menu button opens the card's menu.
@Composable
private fun AttachmentCardFrame(
    modifier: Modifier,
    icon: Int,
    name: String,
    details: String,
    selected: Boolean,
    onSelect: (Boolean) -> Unit,
    onClick: (() -> Unit)?,
    expanded: MutableState<Boolean>,
    menu: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit
) {
    // The clickable is appended only when onClick is not null. Without it, taps on the card body
    // do nothing, while the checkbox and the actions button still handle their own taps.
    Card(
        modifier = modifier
            .padding(vertical = 6.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Checking reports the new state through onSelect, but the box shows only selected, so
            // it changes only when the caller passes a new value.
            Checkbox(checked = selected, onCheckedChange = onSelect)
            Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the name column the width left over, so a long name is cut with an
            // ellipsis on one line instead of pushing the actions button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(details, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The Box anchors the DropdownMenu to the button. The button sets the shared flag to
            // true, and dismissing sets it back to false.
            Box {
                IconButton(onClick = { expanded.value = true }) {
                    Icon(painterResource(R.drawable.fal_ellipsis_vertical), contentDescription = "Actions", modifier = Modifier.size(18.dp))
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    menu()
                }
            }
        }
    }
}

// 1536 gives "1.5 KB"; below 1 KB the bytes are shown as they are.
private fun formatFileSize(size: Long): String = when {
    // Thresholds are checked from largest to smallest, so the first match picks the unit. 1024L
    // keeps the products in Long, and dividing by a Double keeps the fraction, so 3,221,225,472
    // bytes gives 3.0 GB. String.format uses the default locale, so the decimal separator can
    // vary.
    size >= 1024L * 1024 * 1024 -> String.format("%.1f GB", size / (1024.0 * 1024 * 1024))
    size >= 1024L * 1024 -> String.format("%.1f MB", size / (1024.0 * 1024))
    // One decimal place means 1,075 bytes shows as 1.0 KB. Zero and negative sizes match no branch
    // and fall through to plain bytes, such as "0 B".
    size >= 1024 -> String.format("%.1f KB", size / 1024.0)
    else -> "$size B"
}
