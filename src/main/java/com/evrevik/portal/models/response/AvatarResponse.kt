package com.evrevik.portal.models.response

// Avatar response
data class AvatarResponse(
    val avatarUrl: String
)
