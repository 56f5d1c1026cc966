package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evrevik.portal.models.TechListModel

/**
 * Selection is shared through the caller's selectedList, which is changed in place. Each row keeps
 * its own highlight state because Compose does not observe changes to a plain list.
 */
@Composable
fun TechList(
    techs: List<TechListModel>,
    selectedList: MutableList<TechListModel>
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 150.dp)
            .background(Color.White)
            .border(1.dp, Color.LightGray, RoundedCornerShape(2.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The highlight state is remembered per list instance and tech, so passing a different
            // list object, or a tech moving to another row, resets the row from that list's contents.
            techs.forEach { tech ->
                val isSelected = remember(selectedList, tech) { mutableStateOf(selectedList.contains(tech)) }

                // Re-sync the highlight whenever the number of selected techs changes
                LaunchedEffect(selectedList.size) {
                    isSelected.value = selectedList.contains(tech)
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (isSelected.value) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                            else Color.Transparent
                        )
                        .clickable {
                            // The current highlight, not the list, decides whether to remove or
                            // add, so the list should hold each tech at most once.
                            if (isSelected.value) {
                                selectedList.remove(tech)
                            } else {
                                selectedList.add(tech)
                            }
                            isSelected.value = !isSelected.value
                        }
                        .padding(4.dp),
                    contentAlignment = Alignment.TopStart

                ) {
                    // An empty last name still leaves a trailing space, for example "Ana ".
                    Text(
                        text = tech.firstName + " " + tech.lastName,
                        color = Color.Black,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }
}
