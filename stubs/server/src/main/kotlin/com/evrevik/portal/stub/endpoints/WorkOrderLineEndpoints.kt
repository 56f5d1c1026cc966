/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderLineService.kt: a work
 * order's line items (see Lines.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val woLines = LineBox({ it.workOrderLines }, { it.workOrders }, "woID")

fun Api.workOrderLineEndpoints() {
    post("WorkOrderLines/AddLine") { c -> woLines.add(c) }
    put("WorkOrderLines/UpdateLine") { c -> woLines.update(c) }
    post("WorkOrderLines/DeleteLine/{lineID}") { c -> woLines.delete(c, c.pInt("lineID")) }
    get("WorkOrderLines/GetLines/{woID}") { c -> c.workOrder(c.pInt("woID")); woLines.lines(c, c.pInt("woID")) }
    post("WorkOrderLines/UpdateLineSequenceNumber") { c -> woLines.reorder(c) }
}
