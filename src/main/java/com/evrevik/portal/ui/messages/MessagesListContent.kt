/*
 * Draws one row per message in the current list, or only a notice when noResults is set, even if
 * messages is non-empty. Toggling a row writes its id into selectedMessages and recomputes
 * selectAllChecked. Clicking a row navigates to the read screen for the current folder and that
 * message's id.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavController
import com.evrevik.portal.models.MessagesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.NoResults

/** Body of the messages card: the message list, or a notice when there are no messages. */
internal class MessagesListContent(
    private val noResults: State<Boolean>,
    private val messages: State<List<MessagesModel>>,
    private val selectedMessages: SnapshotStateMap<Int, Boolean>,
    private val navController: NavController,
    private val folder: State<String>,
    private val selectAllChecked: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (noResults.value) {
            NoResults(message = "There are no messages.")
        } else {
            // Rows are emitted without keys, so remembered lambdas follow position; keying on
            // message rebuilds them when another message lands in the same slot.
            messages.value.forEach { message ->
                val isSelected = selectedMessages[message.messID] == true
                // messages is a remember key as the State holder, which stays the same object, and
                // its value is read at call time. Select all turns true only when the map has as
                // many entries as the list and all are true. With 3 messages all ticked it is
                // true; unticking one stores false, the size stays 3, and it turns false.
                val itemSelectionChanged = remember(message, messages) {
                    { selected: Boolean ->
                        selectedMessages[message.messID] = selected
                        // Update Select All checkbox state
                        selectAllChecked.value = selectedMessages.size == messages.value.size &&
                            selectedMessages.values.all { it }
                    }
                }
                // folder.value is read at click time, so the current folder is used even if this
                // lambda was not rebuilt.
                val itemClicked = remember(navController, folder, message) {
                    {
                        navController.navigate(RouteBuilder.readMessage(folder.value, message.messID.toString()))
                    }
                }

                // An id missing from the map counts as unselected, because the lookup is compared
                // with true.
                MessageListItem(
                    message = message,
                    isSelected = isSelected,
                    onSelectionChanged = itemSelectionChanged,
                    onItemClick = itemClicked
                )
            }
        }
    }
}
