/*
 * Holds one phone entry whose fields, except phoneID, can be reassigned after construction.
 */
package com.evrevik.portal.models

data class PhonesModel(
    val phoneID: Int,
    var parentID: String,
    var phoneName: String,
    var customName: String? = null,
    var phoneNumber: String,
    var workExtension: String? = null
)
