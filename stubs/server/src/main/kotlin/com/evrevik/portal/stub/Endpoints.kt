/*
 * Stub server (stubs/server): the list of endpoint files, one per network/<Name>Service.kt interface
 * of the app; each registers that interface's endpoints on the server's Api.
 */
package com.evrevik.portal.stub

import com.evrevik.portal.stub.endpoints.*

val endpointFiles: List<Api.() -> Unit> = listOf(
    Api::authEndpoints,
    Api::userEndpoints,
    Api::settingEndpoints,
    Api::profileEndpoints,
    Api::homeEndpoints,
    Api::logEndpoints,
    Api::financialEndpoints,
    Api::categoryEndpoints,
    Api::expenseCategoryEndpoints,
    Api::contactTitleEndpoints,
    Api::itemEndpoints,
    Api::partEndpoints,
    Api::vendorEndpoints,
    Api::clientEndpoints,
    Api::clientLocationEndpoints,
    Api::clientPhoneEndpoints,
    Api::clientNoteEndpoints,
    Api::clientUserEndpoints,
    Api::clientAttachmentEndpoints,
    Api::contactEndpoints,
    Api::workOrderEndpoints,
    Api::workOrderLineEndpoints,
    Api::workOrderNoteEndpoints,
    Api::workOrderPhotoEndpoints,
    Api::workOrderAttachmentEndpoints,
    Api::workOrderTechListEndpoints,
    Api::quoteEndpoints,
    Api::quoteLineEndpoints,
    Api::quoteNoteEndpoints,
    Api::quotePhotoEndpoints,
    Api::quoteAttachmentEndpoints,
    Api::quoteTechListEndpoints,
    Api::employeeEndpoints,
    Api::employeeAttachmentEndpoints,
    Api::expenseEndpoints,
    Api::paymentEndpoints,
    Api::payrollEndpoints,
    Api::messageEndpoints,
)
