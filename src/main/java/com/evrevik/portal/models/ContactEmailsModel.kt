/*
 * Holds one email address; all fields have defaults, and name and address stay mutable.
 */
package com.evrevik.portal.models

data class ContactEmailsModel(val emailID: Int = 0, val parentID: Int? = null, var name: String = "", var address:String = "")
