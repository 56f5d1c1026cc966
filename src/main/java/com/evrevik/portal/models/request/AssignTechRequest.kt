/*
 * Holds integer tech ids, which default to an empty list, plus an integer parentID.
 */
package com.evrevik.portal.models.request

data class AssignTechRequest(
    val techIds: List<Int> = emptyList(),
    val parentID: Int
)
