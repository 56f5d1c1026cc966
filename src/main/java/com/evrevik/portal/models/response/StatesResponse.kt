/*
 * Wraps the list of states in a single response value.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.StatesModel

data class StatesResponse(
    val states: List<StatesModel>
)
