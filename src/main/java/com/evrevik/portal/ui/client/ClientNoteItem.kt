/*
 * Renders one row of the client-notes lazy list. It looks up the note at the given index and
 * builds remembered edit and delete callbacks for it. It then passes them with the access level to
 * NoteCard. The edit callback navigates with the NavController, and the delete callback writes
 * into the two shared MutableState holders.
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

import com.evrevik.portal.models.ClientNotesModel

class ClientNoteItem(
    private val items: List<ClientNotesModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val noteToDelete: MutableState<ClientNotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record which parameters changed when the caller left them undetermined
        if (`$changed` and 0x6 == 0) {
            // Bit 4 marks item as changed and bit 2 as unchanged; these bits are only computed
            // here when the caller passed zero in those low bits.
            `$dirty` = `$dirty` or if (`$composer`.changed(item)) 4 else 2
        }
        if (`$changed` and 0x30 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // The composer is asked to run the body unless dirty masked with 0x93 equals 146 (128 + 16
        // + 2: both parameters unchanged, low bit clear); otherwise the group is skipped.
        if (`$composer`.shouldExecute(`$dirty` and 0x93 != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) traceEventStart(
                802480018,
                `$dirty`,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // An index outside items throws IndexOutOfBoundsException, so the list's item count
            // must match items.
            val note = items[index]
            `$composer`.startReplaceGroup(1164253644)
            // Edit and delete callbacks are remembered per note
            `$composer`.startReplaceGroup(2115769018)
            val editChanged = `$composer`.changedInstance(navController) or `$composer`.changed(note)
            var onEdit = `$composer`.rememberedValue()
            // The callback is rebuilt when the NavController instance or the note changed, or when
            // nothing was remembered yet; otherwise the previous action is reused.
            if (editChanged || onEdit === Composer.Empty) {
                onEdit = EditClientNoteAction(navController, note)
                `$composer`.updateRememberedValue(onEdit)
            }
            @Suppress("UNCHECKED_CAST")
            val editCallback = onEdit as () -> Unit
            `$composer`.endReplaceGroup()
            `$composer`.startReplaceGroup(2115772918)
            // Only the note is compared, so a remembered action keeps the noteToDelete and
            // showDeleteDialog holders it was first built with.
            val deleteChanged = `$composer`.changed(note)
            var onDelete = `$composer`.rememberedValue()
            if (deleteChanged || onDelete === Composer.Empty) {
                onDelete = DeleteNoteAction(note, noteToDelete, showDeleteDialog)
                `$composer`.updateRememberedValue(onDelete)
            }
            @Suppress("UNCHECKED_CAST")
            val deleteCallback = onDelete as () -> Unit
            `$composer`.endReplaceGroup()
            NoteCard(
                note,
                editCallback,
                deleteCallback,
                accessLevel,
                `$composer`,
                0
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
