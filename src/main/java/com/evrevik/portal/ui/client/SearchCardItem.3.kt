/*
 * Lazy-list item that composes SearchCard with the view model, client id, access level and
 * NavController held by this instance. It takes no per-item parameters, so whether it runs depends
 * only on the caller's change flags and the composer's skipping state. Trace events wrap the call
 * while a trace is in progress.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.ClientNotesViewModel

internal class SearchCardItem(
    private val viewModel: ClientNotesViewModel,
    private val clientId: String,
    private val accessLevel: String,
    private val navController: NavController
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // 17 is 16 + 1, so the body is skipped only when bit 16 is set, bit 1 is clear and the
        // composer is skipping.
        if (`$changed` and 17 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) traceEventStart(
                -1153542788,
                `$changed`,
                -1,
                "com.evrevik.portal.ui.client.NotesContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Notes.kt:195)"
            )
            SearchCard(
                viewModel,
                clientId,
                accessLevel,
                navController,
                `$composer`,
                0
            )
            if (isTraceInProgress()) traceEventEnd()
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
