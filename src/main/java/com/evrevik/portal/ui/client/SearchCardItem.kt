/*
 * Lazy-list item body that draws SearchCard with the stored view model and nav controller, passing
 * its composer on with zero flags, and brackets the call with trace events only while tracing is
 * active.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ContactsViewModel

internal class SearchCardItem(
    private val viewModel: ContactsViewModel,
    private val navController: NavController
) : Function3<LazyItemScope, Composer, Int, Unit> {

    /**
     * With int 16 and a skipping composer, 16 and 17 is 16, so the group is skipped; int 17 or 0
     * gives 17 or 0, so the card is always redrawn.
     */
    override fun invoke(
        item: LazyItemScope, composer: Composer, int: Int
    ) {
        // Only skip when the inputs are unchanged and the composer allows skipping
        if (int and 17 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -169134233, int, -1, "com.evrevik.portal.ui.client.ContactsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Contacts.kt:195)"
                )
            }
            SearchCard(
                viewModel = viewModel, navController = navController, composer, 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
