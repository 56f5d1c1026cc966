/*
 * Renders one work-order line as a StandardCard, with the name in the header and the description,
 * price, quantity, optional tax, total and who added it in the body. Edit and delete sit on the
 * left of the actions row, and the up and down arrows sit on the right. The card holds no state of
 * its own, and each button just calls the callback the caller passes in. The index and totalCount
 * values decide only which arrows are enabled, so the caller does the actual reordering and then
 * recomposes the card with its new position.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.ui.components.StandardCard

// Draws one line item as a card with its name, figures and move, edit and delete controls.
@Composable
internal fun LineCard(
    line: LinesModel,
    index: Int,
    totalCount: Int,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit, 
){    
    // The server's tax and total for the line, at the site's tax rate on the whole line (price
    // times quantity).
    val tax = line.lineTax
    val total = line.lineTotal

    // Used to tint a disabled arrow. Because each arrow Icon is given an explicit tint, the
    // button's own disabled colour would not dim it, so the tint has to switch by hand.
    val lightGray = Color(0xFFB0B0B0)
    // Given index 0 of 3, only down is allowed. Given index 2 of 3, only up is allowed. A single
    // line (index 0, totalCount 1) gets both arrows disabled.
    val canMoveUp = index > 0
    val canMoveDown = index < (totalCount - 1)

    // StandardCard supplies the layout, and this call fills its header, body and actions slots.
    StandardCard(
        modifier = Modifier.padding(8.dp),
        headerText = { 
            Text(
                text = line.name,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }, 
        bodyText = { 
            Text(
                text = line.description,
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                // Each label keeps the default text colour and weight, while the value beside it
                // is gray, so the label and value read as one pair on a row.
                Text(
                    "Price: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
                // Price, tax and total all go through formatCurrency, so changing currency display
                // there changes all three rows together.
                Text(
                    text = PublicFunctions.formatCurrency(line.price), 
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    "Quantity: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
                // Quantity has its own formatter, separate from the currency values.
                Text(
                    text = PublicFunctions.formatQuantity(line.quantity), 
                    color = Color.Gray
                )
            }
            if (tax != 0.0) {
                // This row is shown only when tax is not exactly 0.0, so a tax-free line has no
                // tax row. The spacer sits inside the branch so no extra gap is left behind.
                Spacer(modifier = Modifier.height(4.dp))
                Row {
                    Text(
                        "Tax: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )
                    Text(
                        text = PublicFunctions.formatCurrency(tax), 
                        color = Color.Gray
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    "Total: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
                // The total row is always shown, even when the tax row is hidden.
                Text(
                    text = PublicFunctions.formatCurrency(total), 
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    "Added By: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // A null addedBy shows "N/A". An empty string is not replaced and shows as blank.
                Text(
                    text = line.addedBy ?: "N/A", 
                    color = Color.Gray
                )
            }
        }, 
        actions = { 
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // SpaceBetween on the outer row pushes this group to the start and the arrow group
                // to the end.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(
                        onClick = onEdit,
                        content = { Icon(Icons.Default.Edit, "Edit", tint = Color.Black) },
                    )
                    // The delete button calls onDelete directly, with no step in between, so any
                    // confirmation has to be handled inside the callback.
                    IconButton(
                        onClick = onDelete,
                        content = { Icon(Icons.Default.Delete, "Delete", tint = Color.Red) },
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With enabled tied to canMoveUp, onMoveUp can never be triggered from the
                    // first card.
                    IconButton(
                        onClick = onMoveUp,
                        content = {
                            Icon(
                                Icons.Default.KeyboardArrowUp,
                                "Up",
                                tint = if (canMoveUp) Color.Black else lightGray
                            )
                        },
                        enabled = canMoveUp,
                    )
                    // Likewise, onMoveDown can never be triggered from the last card, because its
                    // index equals totalCount minus one.
                    IconButton(
                        onClick = onMoveDown,
                        content = {
                            Icon(
                                Icons.Default.KeyboardArrowDown,
                                "Down",
                                tint = if (canMoveDown) Color.Black else lightGray
                            )
                        },
                        enabled = canMoveDown,
                    )
                }
            }
        }
    )
}
