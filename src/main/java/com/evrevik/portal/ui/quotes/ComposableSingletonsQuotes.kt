/*
 * Holds icon content for the Quotes screen as object-level values. Each value is built once
 * through composableLambdaInstance, so callers reuse one instance instead of creating a new lambda
 * on every composition. Nine entries draw a fixed 20 dp Icon from a drawable, with a content
 * description and an opaque tint. lambda-1 and lambda-8 wrap ComposableSingletonsQuotes1 and
 * ComposableSingletonsQuotes10 instead of an inline body. The inline bodies take no parameters and
 * read no state, so they act as constants.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

/**
 * ComposableSingletons for Quotes screen composables
 */
object ComposableSingletonsQuotes {

    /**
     * The integer is the key handed to composableLambdaInstance, and every entry in this object
     * uses a different key. false is the tracked flag, and every entry passes the same value.
     */
    internal val `lambda-1` =
        composableLambdaInstance(
            24757653,
            false,
            ComposableSingletonsQuotes1
        )

    internal val `lambda-2` =
        composableLambdaInstance(
            924119668,
            false,
            @Composable {
                // Every inline icon here shares the 20.dp size and the 0xFF alpha byte of the
                // tint. Only the drawable, the description and the colour change between entries.
                Icon(
                    painter = painterResource(R.drawable.fal_eye),
                    contentDescription = "View",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFFFA500)
                )
            }
        )

    internal val `lambda-3` =
        composableLambdaInstance(
            -1485712611,
            false,
            @Composable {
                // contentDescription is the text that accessibility services read for the icon, so
                // changing these strings changes what screen readers announce.
                Icon(
                    painter = painterResource(R.drawable.fal_paperclip),
                    contentDescription = "Attachments",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF6C757D)
                )
            }
        )

    internal val `lambda-4` =
        composableLambdaInstance(
            -64922308,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_images),
                    contentDescription = "Photos",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF7D5BA6)
                )
            }
        )

    internal val `lambda-5` =
        composableLambdaInstance(
            1355867995,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_scroll),
                    contentDescription = "SOW",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF8B5E3C)
                )
            }
        )

    internal val `lambda-6` =
        composableLambdaInstance(
            -1518308998,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_note_sticky),
                    contentDescription = "Notes",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFFFC107)
                )
            }
        )

    internal val `lambda-7` =
        composableLambdaInstance(
            -2107010695,
            false,
            @Composable {
                // This tint value, 0xFF17A2B8, is the same as the one on lambda-10's Details icon.
                // The two are written separately, so changing one colour will not change the
                // other.
                Icon(
                    painter = painterResource(R.drawable.fal_copy),
                    contentDescription = "Copy",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF17A2B8)
                )
            }
        )

    internal val `lambda-8` =
        composableLambdaInstance(
            1880802530,
            false,
            ComposableSingletonsQuotes10
        )

    /**
     * This entry has the same drawable, description, size and tint as sowLambda-1 in
     * SowLambda1.kt. The two are separate definitions and must be edited together to stay alike.
     */
    internal val `lambda-9` =
        composableLambdaInstance(
            -97518695,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_pen_to_square),
                    contentDescription = "Edit",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF4169E1)
                )
            }
        )

    internal val `lambda-10` =
        composableLambdaInstance(
            -993374463,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_list_alt),
                    contentDescription = "Details",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF17A2B8)
                )
            }
        )

    internal val `lambda-11` =
        composableLambdaInstance(
            427415840,
            false,
            @Composable {
                Icon(
                    painter = painterResource(R.drawable.fal_trash),
                    contentDescription = "Delete",
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFDC3545)
                )
            }
        )
}
