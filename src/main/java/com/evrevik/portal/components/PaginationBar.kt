/*
 * Draws a two-row pager: First/Back/Next/Last buttons on top and a row of numbered page buttons
 * below. The current page and the tap handler can come from any of several optional parameters,
 * which are merged into one page value and one callback before anything is drawn. Every button
 * reports a 1-based target page through that merged callback.
 */
package com.evrevik.portal.components

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders navigation buttons above a window of at most five numbered page buttons. Pages are
 * 1-based, and each tap reports its target page through onPageChange. The screens also name the
 * current page page, and the callback onPageSelected, onNavigate or onPageChanged (a trailing
 * lambda is onPageChanged).
 */
@Composable
fun PaginationBar(
    currentPage: Int = 1,
    totalPages: Int,
    onPageChange: ((Int) -> Unit)? = null,
    page: Int? = null,
    onPageSelected: ((Int) -> Unit)? = null,
    onNavigate: ((Int) -> Unit)? = null,
    onPageChanged: ((Int) -> Any?)? = null,
) {
    // A non-null page takes precedence over currentPage, so callers passing only page still get
    // the default of 1 overridden.
    @Suppress("NAME_SHADOWING")
    val currentPage = page ?: currentPage
    val lastPage = totalPages
    // The first non-null callback in this order wins; when all four are null, every button still
    // renders but taps report nothing.
    val select = onPageChange ?: onPageSelected ?: onNavigate ?: onPageChanged
    @Suppress("NAME_SHADOWING")
    val onPageSelected: (Int) -> Unit = { page -> select?.invoke(page) }
    val buttonSize = 35.dp
    val borderColor = Color(0xFFE0E0E0)
    val disabledTextColor = Color(0xFFB0B0B0)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        // --- Row 1: Navigation Buttons ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Shared Modifiers for Nav Buttons
            val navButtonModifier = Modifier.height(buttonSize).width(55.dp)
            val shape = RoundedCornerShape(0.dp)
            val contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)

            // Each Triple holds a label, a click action and an enabled flag. First and Back are
            // disabled on page 1; Next and Last are disabled once currentPage reaches lastPage, so
            // with totalPages of 0 or 1 all four are disabled.
            listOf(
                Triple("First", { onPageSelected(1) }, currentPage > 1),
                Triple("Back", { onPageSelected(currentPage - 1) }, currentPage > 1),
                Triple("Next", { onPageSelected(currentPage + 1) }, currentPage < lastPage),
                Triple("Last", { onPageSelected(lastPage) }, currentPage < lastPage)
            ).forEach { (label, action, enabled) ->
                val dynamicColors = ButtonDefaults.buttonColors(
                    containerColor = if (enabled) MaterialTheme.colorScheme.background else Color.White,
                    contentColor = if (enabled) MaterialTheme.colorScheme.primary else disabledTextColor,
                    disabledContainerColor = Color.White,
                    disabledContentColor = disabledTextColor
                )

                // The border is drawn by this wrapping Box rather than by the Button, whose
                // zero-radius shape keeps the outline square.
                Box(
                    modifier = Modifier.border(1.dp, borderColor)
                ) {
                    Button(
                        onClick = action,
                        modifier = navButtonModifier,
                        enabled = enabled,
                        shape = shape,
                        colors = dynamicColors,
                        contentPadding = contentPadding
                    ) {
                        Text(label, fontSize = 11.sp)
                    }
                }
            }
        }

        // --- Row 2: Page Numbers ---
        val windowStart = maxOf(1, currentPage - 2)
        // The window starts two pages before the current one and spans at most five pages. With
        // currentPage 5 and lastPage 10 it shows 3..7; with currentPage 1 it shows 1..5. Near the
        // end it is not shifted left, so with currentPage 10 of 10 only 8..10 appear. When
        // lastPage is below windowStart, as with totalPages 0, the range is empty and no page
        // buttons render.
        val windowEnd = minOf(lastPage, windowStart + 4)
        
        // Horizontal scrolling lets a row wider than the screen scroll instead of being clipped.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            val pageShape = RoundedCornerShape(0.dp)
            val pagePadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)

            // This loop variable shadows the page parameter, so each click lambda captures its own
            // button's number.
            for (page in windowStart..windowEnd) {
                val isCurrent = page == currentPage
                val pageColors = ButtonDefaults.buttonColors(
                    containerColor = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.background,
                    contentColor = if (isCurrent) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary,
                    disabledContainerColor = Color.White,
                    disabledContentColor = disabledTextColor
                )

                Box(
                    modifier = Modifier.border(1.dp, borderColor)
                ) {
                    // The current page's button is disabled, so tapping it never reports a
                    // selection.
                    Button(
                        onClick = { onPageSelected(page) },
                        modifier = Modifier.height(buttonSize).width(buttonSize), // Fixed width for square look
                        enabled = !isCurrent,
                        shape = pageShape,
                        colors = pageColors,
                        contentPadding = pagePadding
                    ) {
                        // An explicit text color overrides the button's content color, which makes
                        // the current page's number grey rather than onPrimary.
                        Text(
                            text = page.toString(),
                            fontSize = 11.sp,
                            color = if(isCurrent) disabledTextColor else MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
        }
    }
}
