/*
 * A plain class rather than a data class, so it has no generated equals or copy; woList defaults
 * to null.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.WorkOrdersModel

class WorkOrderListResponse(val woList: List<WorkOrdersModel>? = null)
