package com.evrevik.portal.ui.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientsViewModel

/**
 * Item content for the lazy list that renders one SearchCard from the captured view model, access
 * level and controller.
 */
internal class ClientsSearchItem(
    private val viewModel: ClientsViewModel,
    private val accessLevel: String,
    private val navController: NavController
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed: skip recomposition of this item when allowed
        if ((changed and 17) == 16) {
            // Even with unchanged input, the body still runs unless the composer currently allows
            // skipping.
            val copy = composer.skipping
            if (copy) {
                composer.skipToGroupEnd()
                return
            }
        }
        // Start and end use the same check, so trace events stay paired around SearchCard.
        if (isTraceInProgress()) {
            traceEventStart(
                1953379500,
                changed,
                -1,
                "com.evrevik.portal.ui.clients.ClientsListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Clients.kt:156)"
            )
        }
        // Passes 0 rather than forwarding changed.
        SearchCard(
            viewModel,
            accessLevel,
            navController,
            composer,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
