package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.evrevik.portal.ui.components.NoResults

// Each block is a composable body; skipping and tracing are added by the Compose compiler.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ViewKt` {
  internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
        -1309833050,
        false,
        @Composable fun LazyItemScope.() {
          // The LazyItemScope receiver lets this message be emitted as a lazy list item.
          NoResults("Employee not found.")
        }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -518124903,
        false,
        @Composable fun RowScope.() {
          // onPrimary is readable only on a primary-coloured container, so the enclosing button's
          // colours must match.
          Text("Edit", color = MaterialTheme.colorScheme.onPrimary)
        }
      ) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        994679426,
        false,
        @Composable fun RowScope.() {
          // onSecondary assumes a secondary-coloured container, so changing the button's colours
          // means changing this too.
          Text("Delete", color = MaterialTheme.colorScheme.onSecondary)
        }
      ) as Function3<RowScope, Composer, Int, Unit>
}
