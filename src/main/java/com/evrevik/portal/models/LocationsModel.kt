/*
 * Holds one location's address; locationID, type, address1, city, state and zip lack defaults, so
 * every construction must supply them.
 */
package com.evrevik.portal.models

data class LocationsModel(
  val locationID: Int,
  val parentID: String? = null,
  val type: String,
  val companyName: String? = null,
  val firstName: String? = null,
  val lastName: String? = null,
  val address1: String,
  val address2: String? = null,
  val city: String,
  val state: String,
  val zip: String,
  val notes: String? = null
)
