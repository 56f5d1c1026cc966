/*
 * Renders a clickable breadcrumb for a folder path and provides small helpers for attachment
 * selection and delete prompts. The breadcrumb splits a slash-separated path into segments and
 * shows them after the root name with backslash separators. Clicking the root reports an empty
 * path to onNavigate, and clicking a segment reports the slash-joined path up to that segment. The
 * helpers read a selection map keyed by integer ID and items tagged "folder" or "file", casting
 * each payload to the model that its tag implies.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.models.DirectoryModel
import com.evrevik.portal.models.FileModel
import com.evrevik.portal.ui.theme.AppThemes

@Composable
internal fun FolderBreadcrumb(
    rootName: String,
    path: String,
    onNavigate: (String) -> Unit
) {
    // Blank pieces are dropped, so leading, trailing or doubled slashes add no empty crumbs; for
    // example, "/a//b/" gives [a, b].
    val segments = path.split("/").filter { it.isNotBlank() }
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .background(
                androidx.compose.ui.graphics.Color.White,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp)
            )
            .border(
                width = 1.dp,
                color = AppThemes.placeholder,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Root path always starts with backslash
            Text(
                text = "\\$rootName",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable { onNavigate("") }
            )
            
            // Display segments with backslash separators
            segments.forEachIndexed { index, segment ->
                // Backslash separator
                Text(
                    text = "\\",
                    fontSize = 14.sp,
                    color = androidx.compose.ui.graphics.Color.Gray
                )
                
                // Path up to and including this segment
                val segmentPath = segments.take(index + 1).joinToString("/")
                
                // For segments [a, b, c], clicking b at index 1 reports "a/b", so any leading
                // slash in the input is not kept.
                Text(
                    text = segment,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable { onNavigate(segmentPath) }
                )
            }
        }
    }
}

/**
 * Only IDs mapped to true are returned; IDs mapped to false are left out, and the order follows
 * the map's iteration.
 */
internal fun getSelectedFileIDs(
    selectedAttachments: Map<Int, Boolean>
): List<Int> = selectedAttachments.filter { it.value }.keys.toList()

/**
 * A folder whose ID is absent from the map counts as unselected, and each "folder" triple must
 * hold a DirectoryModel for the cast to succeed.
 */
internal fun getSelectedFolderNames(
    unifiedAttachments: List<Triple<String, Int, Any?>>,
    selectedAttachments: Map<Int, Boolean>
): List<String> = unifiedAttachments
    .filter { it.first == "folder" && selectedAttachments[it.second] == true }
    .map { (it.third as DirectoryModel).name }

/**
 * Any tag other than "folder" or "file" falls back to the label "Item".
 */
internal fun getDeleteTargetName(target: Pair<String, Any?>): String = when (target.first) {
    "folder" -> (target.second as DirectoryModel).name
    "file" -> (target.second as FileModel).name
    else -> "Item"
}

/**
 * Empty or whitespace-only input becomes null, and any other string is returned as is, without
 * trimming.
 */
internal fun normalizeSubdirectory(subdirectory: String): String? =
    subdirectory.takeIf { it.isNotBlank() }
