package com.evrevik.portal.models

// The data class for the login API
data class LoginRequestModel(
  val email: String,
  val password: String,
  val fcmToken: String
)
