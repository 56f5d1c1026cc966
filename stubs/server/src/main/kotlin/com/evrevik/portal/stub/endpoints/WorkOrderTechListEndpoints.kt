/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderTechListService.kt: the
 * techs assigned to a work order (see TechLists.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val woTechs = TechBox(Sources.WORK_ORDER) { it.workOrders }

fun Api.workOrderTechListEndpoints() {
    get("workorders/GetTechList/{parentID}") { c -> woTechs.list(c, c.pInt("parentID")) }
    post("workorders/AssignTech") { c -> woTechs.assign(c, true) }
    post("workorders/UnassignTech") { c -> woTechs.assign(c, false) }
}
