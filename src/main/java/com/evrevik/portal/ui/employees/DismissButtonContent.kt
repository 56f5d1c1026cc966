package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Label of the dismiss button in the move employee dialog.
 */
@Suppress("unused", "FunctionName")
internal class DismissButtonContent(
    private val dismissButtonText: String,
) : Function3<RowScope, Composer, Int, Unit> {
    override operator fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        val dirty = changed
        // Shows the label unless the change bits equal 0x10 under mask 0x11 and the composer
        // allows skipping.
        if ((dirty and 0x11) != 0x10 || !composer.skipping) {
            // Trace events are emitted only while tracing runs; the start is matched by the end
            // below.
            if (isTraceInProgress()) traceEventStart(-75502276, dirty, -1,
                "com.evrevik.portal.ui.employees.MoveEmployeeDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Employees.kt:638)")

            Text(dismissButtonText, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
