package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evrevik.portal.ui.components.NoResults

// Each block is a composable body of the employee view; skipping and tracing are added by the
// Compose compiler.
internal object EmployeeViewSlots {
  internal val employeeNotFound: @Composable LazyItemScope.() -> Unit = {
          // The LazyItemScope receiver lets this message be emitted as a lazy list item.
          NoResults("Employee not found.")
        }

  internal val editButtonLabel: @Composable RowScope.() -> Unit = {
          // onPrimary is readable only on a primary-coloured container, so the enclosing button's
          // colours must match.
          Text("Edit", color = MaterialTheme.colorScheme.onPrimary)
        }

  internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
          // onSecondary assumes a secondary-coloured container, so changing the button's colours
          // means changing this too.
          Text("Delete", color = MaterialTheme.colorScheme.onSecondary)
        }
}
