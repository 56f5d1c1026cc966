/*
 * Supplies a lazy-list item showing the search card, handing it the view models, access level,
 * navigation, document launcher and export-bytes state given at construction.
 */
package com.evrevik.portal.ui.payments

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

internal class SearchCardItem(
    private val toastViewModel: ToastViewModel,
    private val viewModel: PaymentsViewModel,
    private val accessLevel: String,
    private val navController: NavController,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val exportBytes: MutableState<ByteArray?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Arguments pass by position and must follow SearchCard's parameter order; the export
        // state object is the caller's, so both sides share it.
        SearchCard(
            toastViewModel,
            viewModel,
            accessLevel,
            navController,
            createDocumentLauncher,
            exportBytes
        )
    }
}
