/*
 * Immutable profile holder: userID defaults to 0 and every text field defaults to null, so unset
 * values stay distinguishable.
 */
package com.evrevik.portal.uistates

data class ProfileUiState (

    val userID:Int = 0,
    val peopleID:String?=null,
    val firstName:String?=null,
    val lastName:String?=null,
    val birthdate:String?=null,
    val address1:String?=null,
    val address2:String?=null,
    val city:String?=null,
    val state:String?=null,
    val zip:String?=null
)
