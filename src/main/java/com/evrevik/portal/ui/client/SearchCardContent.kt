/*
 * Lazy-list item content that composes SearchCard, passing the stored view models, navigation
 * controller, document-creation launcher and export byte holder through unchanged.
 */
package com.evrevik.portal.ui.client

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Keeping the collaborators as fields lets one instance be handed to a lazy list wherever a
 * LazyItemScope content lambda is expected.
 */
class SearchCardContent(
    private val toastViewModel: ToastViewModel,
    private val viewModel: PaymentsViewModel,
    private val navController: NavController,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, @JvmSuppressWildcards Uri?>,
    private val exportBytes: MutableState<@JvmSuppressWildcards ByteArray?>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // exportBytes is the caller's own MutableState, so values SearchCard writes there are seen
        // by whoever created this object.
        SearchCard(
            toastViewModel = toastViewModel,
            viewModel = viewModel,
            navController = navController,
            createDocumentLauncher = createDocumentLauncher,
            exportBytes = exportBytes
        )
    }
}
