/*
 * Lazy-list item body that draws one contact card for the given index. It takes the contact at
 * that index, builds an edit handler that navigates and a delete handler that writes the two
 * shared states, and passes both with the access level to ContactCard. Each handler is cached in
 * its own replace group, so recomposition reuses it until its inputs change.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.models.ContactsModel

class ItemContentFunction(
    private val items: List<*>,
    private val navController: NavController,
    private val accessLevel: String,
    private val contactToDelete: MutableState<ContactsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        int: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark which parameters changed unless the caller already knows
        var i = int
        // If the caller left these bits at zero, the composer decides: 4 when the item scope
        // changed, 2 when it did not.
        if (int and 6 == 0) {
            i = i or if (composer.changed(item)) 4 else 2
        }
        // The index is handled the same way, with 32 for changed and 16 for unchanged.
        if (int and 48 == 0) {
            i = i or if (composer.changed(index)) 32 else 16
        }
        // With int 0 and nothing changed, i is 18, and 18 and 147 is 18, not 146, so the body
        // runs.
        if (composer.shouldExecute(i and 147 != 146, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, i, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val contact = items[index] as ContactsModel
            composer.startReplaceGroup(1116575702)
            composer.startReplaceGroup(-2042188671)
            val editChanged = composer.changedInstance(navController) or composer.changedInstance(contact)
            var function = composer.rememberedValue()
            // Composer.Empty means the slot holds nothing yet, so the first composition always
            // builds the handler.
            if (editChanged || function === Composer.Empty) {
                function = EditContactAction(navController, contact)
                composer.updateRememberedValue(function)
            }
            @Suppress("UNCHECKED_CAST")
            val onEdit = function as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-2042184486)
            // Only a new contact instance rebuilds this handler; the two state holders are not
            // part of the check.
            val deleteChanged = composer.changedInstance(contact)
            var function2 = composer.rememberedValue()
            if (deleteChanged || function2 === Composer.Empty) {
                function2 = DeleteContactAction(contact, contactToDelete, showDeleteDialog)
                composer.updateRememberedValue(function2)
            }
            @Suppress("UNCHECKED_CAST")
            val onDelete = function2 as () -> Unit
            composer.endReplaceGroup()
            ContactCard(contact, onEdit, onDelete, accessLevel, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
