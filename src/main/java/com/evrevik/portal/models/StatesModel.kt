/*
 * Pairs a state code with a state name; neither may be null.
 */
package com.evrevik.portal.models

data class StatesModel(
    val stateCode: String,
    val stateName: String
)
