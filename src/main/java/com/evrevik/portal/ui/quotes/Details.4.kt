package com.evrevik.portal.ui.quotes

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
import androidx.compose.material3.MaterialTheme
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

// Card that shows one quote line, with its description, price figures and move, edit and delete buttons.
@Composable
private fun LineCard(
    line: LinesModel,
    index: Int,
    totalCount: Int,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    val price = line.price
    val quantity = line.quantity
    val taxable = line.taxable
    // 6% tax on taxable lines: per unit for the tax row, on the whole line for the total
    val lineTax = if (taxable) price * 0.06 else 0.0
    val subtotal = price * quantity
    // Tax is charged on the whole subtotal. Price 10.00 and quantity 3 give subtotal 30.00 and
    // total 31.80, while the tax row shows only the per-unit 0.60.
    val lineTotal = subtotal + if (taxable) subtotal * 0.06 else 0.0
    // Index 0 is the top of the list, so it has nothing to move above.
    val canMoveUp = index > 0
    // The last index cannot move down. When totalCount is 1, both moves are off and neither arrow
    // responds.
    val canMoveDown = index < totalCount - 1

    StandardCard(
        modifier = Modifier.padding(8.dp),
        title = {
            Text(
                text = line.name,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        content = {
            Text(
                text = line.description,
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Price: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // This is the unit price, before quantity and tax are applied.
                Text(
                    text = PublicFunctions.formatCurrency(line.price),
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Quantity: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = PublicFunctions.formatQuantity(line.quantity),
                    color = Color.Gray
                )
            }
            if (lineTax != 0.0) {
                // The tax row appears only when lineTax is nonzero, so it is left out for untaxed
                // lines and for taxable lines priced at zero.
                Spacer(modifier = Modifier.height(4.dp))
                Row {
                    Text(
                        text = "Tax: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        text = PublicFunctions.formatCurrency(lineTax),
                        color = Color.Gray
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Total: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // For taxable lines this total already includes the 6% tax on the full subtotal,
                // not the per-unit figure shown in the tax row.
                Text(
                    text = PublicFunctions.formatCurrency(lineTotal),
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Added By: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // A line with no recorded author shows "N/A".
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
                // Edit and delete sit at the left end, and SpaceBetween pushes the move arrows to
                // the right end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = onEdit
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Edit"
                        )
                    }
                    IconButton(
                        onClick = onDelete
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete"
                        )
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This grey replaces the theme primary colour on arrows whose move is
                    // unavailable.
                    val disabledTint = Color(0xFFB0B0B0)
                    // With enabled false the button ignores taps, so onMoveUp is never called for
                    // the first line. The tint only mirrors that state.
                    IconButton(
                        onClick = onMoveUp,
                        enabled = canMoveUp
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowUp,
                            contentDescription = "Move up",
                            tint = if (canMoveUp) MaterialTheme.colorScheme.primary else disabledTint
                        )
                    }
                    // Likewise, onMoveDown is never called for the last line.
                    IconButton(
                        onClick = onMoveDown,
                        enabled = canMoveDown
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = "Move down",
                            tint = if (canMoveDown) MaterialTheme.colorScheme.primary else disabledTint
                        )
                    }
                }
            }
        }
    )
}
