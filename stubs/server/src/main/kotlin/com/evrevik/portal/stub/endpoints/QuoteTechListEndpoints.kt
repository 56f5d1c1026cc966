/*
 * Stub server (stubs/server): the endpoints of the app's network/QuoteTechListService.kt: the
 * techs assigned to a quote (see TechLists.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val quoteTechs = TechBox(Sources.QUOTE) { it.quotes }

fun Api.quoteTechListEndpoints() {
    get("quotes/GetTechList/{parentID}") { c -> quoteTechs.list(c, c.pInt("parentID")) }
    post("quotes/AssignTech") { c -> quoteTechs.assign(c, true) }
    post("quotes/UnassignTech") { c -> quoteTechs.assign(c, false) }
}
