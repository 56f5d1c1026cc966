/*
 * Draws one period's four figures as a titled bar chart, with each bar scaled against the largest
 * figure. SingleFinancialBarChart lays out the title and the drawing area. The bars then share one
 * scale, so their heights can be compared.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One period's figures for SingleFinancialBarChart, drawn as four bars in this order.
 */
data class FinancialBarEntry(
    val label: String,
    val gross: Double,
    val expenses: Double,
    val payroll: Double,
    val net: Double
)

@Composable
fun SingleFinancialBarChart(title: String, entry: FinancialBarEntry, modifier: Modifier = Modifier) {
    val bars = listOf(
        entry.gross,
        entry.expenses,
        entry.payroll,
        entry.net
    )
    /**
     * Colors are matched to bars by index, so this order must follow the order of bars.
     */
    val colors = listOf(
        Color(0xFF28A745),
        Color(0xFFDC3545),
        Color(0xFFF17C0A),
        Color(0xFF007BFF)
    )
    /**
     * At least 1.0, so the division below never divides by zero. For example, if the largest
     * figure is 0.4, it is scaled against 1.0 and fills 40% of chartHeight.
     */
    val maxValue = bars.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0

    Column(modifier = modifier.fillMaxWidth()) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
        ) {
            // Each bar and the gap before it are equally wide. A 400px width gives 50px bars
            // starting at x 50, 150, 250 and 350, so the last bar ends at the right edge.
            val barWidth = size.width / (bars.size * 2)
            // Only the top 80% holds bars, and the axis sits at this height.
            val chartHeight = size.height * 0.8f
            bars.forEachIndexed { index, value ->
                val barHeight = ((value / maxValue) * chartHeight).toFloat()
                // y is chartHeight minus barHeight, so bars grow up from the axis. With
                // chartHeight 80, a figure at half the maximum gets height 40 and its top at y 40.
                drawRect(
                    color = colors[index],
                    topLeft = Offset(
                        x = barWidth + index * (2 * barWidth),
                        y = chartHeight - barHeight
                    ),
                    size = Size(width = barWidth, height = barHeight)
                )
            }
            // x-axis line
            drawLine(
                color = Color.Gray,
                start = Offset(0f, chartHeight),
                end = Offset(size.width, chartHeight),
                strokeWidth = 2f
            )
        }

        Spacer(Modifier.height(4.dp))
    }
}
