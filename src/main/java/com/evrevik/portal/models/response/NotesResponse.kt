/*
 * Carries a list of note models together with an integer total count.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.NotesModel

data class NotesResponse(val notes: List<NotesModel>, val totalCount: Int)
