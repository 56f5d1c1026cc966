package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Header and footer are skipped when null, body always renders. A null color becomes
 * Color.Unspecified, which paints nothing.
 */
@Composable
fun StandardCard(
    modifier: Modifier = Modifier,
    headerColor: Color? = null,
    bodyColor: Color? = null,
    borderColor: Color? = null,
    header: (@Composable () -> Unit)? = null,
    body: @Composable ColumnScope.() -> Unit,
    footer: (@Composable ColumnScope.() -> Unit)? = null
) {

    // Order matters: the 12dp padding stays outside the border, and the background followed by 1dp
    // padding leaves a 1dp borderColor ring around the card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp)
            .then(
                // Если есть border — добавим обёртку
                if (borderColor != null)
                    Modifier
                        .background(borderColor, RoundedCornerShape(12.dp))
                        .padding(1.dp) // сдвиг для обводки
                else Modifier
            ),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.background(bodyColor ?: Color.Unspecified)
        ) {
            header?.let {
                // Without fillMaxWidth, headerColor covers only the header's measured size.
                Box(
                    modifier = Modifier.background(headerColor ?: Color.Unspecified)
                ){
                    StandardCardHeader { it() }

                }

            }
            Box {
                // Inside Box the receiver is BoxScope, so this@Column supplies the ColumnScope
                // that body requires.
                StandardCardBody { this@Column.body() }
            }

            footer?.let {
                Box {
                    StandardCardFooter { this@Column.it() }
                }
            }
        }
    }
}
