/*
 * Describes one work order with customer contact, address, status, billing and its line and
 * payment lists.
 */
package com.evrevik.portal.models

/**
 * No defaults are given, so every field must be passed; address1, city, state, zip, status, type
 * and woType cannot be null.
 */
data class WorkOrdersModel(val woID: Int, val parentID: String?, val type: String, val companyName: String?, val firstName: String?, val lastName: String?, val address1: String, val address2: String?, val city: String, val state: String, val zip: String, val email: String?, val notes: String?, val status: String, val woType: String, val ticket: String?, val dateAdded: String?, val dateCompleted: String?, val woTotal: Double?, val paid: Boolean, val sow: String?, val emailCopy: Boolean, val lines: List<LinesModel>?, val payments: List<PaymentsModel>?)
