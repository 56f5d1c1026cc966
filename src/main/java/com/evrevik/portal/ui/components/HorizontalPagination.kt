/*
 * Draws a centered row of text buttons whose taps report a target page or page size to the caller.
 * It holds no state, so the row changes only when the caller passes a new currentPage or
 * currentPageSize.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One row of paging: Prev and Next (and, with showQuickNav, First and Last) around "Page x of
 * y", then the page sizes to choose from. Buttons that would leave 1..totalPages are disabled.
 */
@Composable
fun HorizontalPagination(
    totalPages: Int,
    currentPage: Int,
    onPageChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    showQuickNav: Boolean = false,
    pageSizeOptions: List<Int> = emptyList(),
    currentPageSize: Int = 0,
    onPageSizeChange: (Int) -> Unit = {}
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showQuickNav) {
            // Jumps to page 1 and is enabled under the same condition as Prev.
            TextButton(onClick = { onPageChange(1) }, enabled = currentPage > 1) { Text("«") }
        }
        TextButton(onClick = { onPageChange(currentPage - 1) }, enabled = currentPage > 1) { Text("‹") }
        Text("Page $currentPage of $totalPages", fontSize = 13.sp)
        // With totalPages 0 and currentPage 1, both Prev and Next are disabled and the text reads
        // "Page 1 of 0".
        TextButton(onClick = { onPageChange(currentPage + 1) }, enabled = currentPage < totalPages) { Text("›") }
        if (showQuickNav) {
            TextButton(onClick = { onPageChange(totalPages) }, enabled = currentPage < totalPages) { Text("»") }
        }
        if (pageSizeOptions.isNotEmpty()) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
            // The size already in use is disabled, which marks it as current. Choosing another
            // size calls only onPageSizeChange and leaves the page number to the caller.
            pageSizeOptions.forEach { size ->
                TextButton(onClick = { onPageSizeChange(size) }, enabled = size != currentPageSize) {
                    Text(size.toString(), fontSize = 12.sp)
                }
            }
        }
    }
}
