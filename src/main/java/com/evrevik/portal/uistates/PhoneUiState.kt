package com.evrevik.portal.uistates

/**
 * Represents a contact's phone number information
 * @property phoneID Unique identifier
 * @property parentID Reference to parent contact
 * @property phoneName Type of phone
 * @property customName User-defined label
 * @property phoneNumber Full contact number
 * @property workExtension Work extension if applicable
 */
data class PhoneUiState(
    val phoneID: Int = 0,
    var parentID: String = "",
    var phoneName: String = "",
    var customName: String? = null,
    var phoneNumber: String = "",
    var workExtension: String? = null
)
