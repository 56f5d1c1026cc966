/*
 * Stub server (stubs/server): the endpoints of the app's network/QuoteLineService.kt: a quote's
 * line items (see Lines.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val quoteLines = LineBox({ it.quoteLines }, { it.quotes }, "quoteID")

fun Api.quoteLineEndpoints() {
    get("quotelines/GetLines/{quoteID}") { c -> c.quote(c.pInt("quoteID")); quoteLines.lines(c, c.pInt("quoteID")) }
    post("quotelines/AddLine") { c -> quoteLines.add(c) }
    put("quotelines/UpdateLine") { c -> quoteLines.update(c) }
    post("quotelines/DeleteLine/{lineID}") { c -> quoteLines.delete(c, c.pInt("lineID")) }
    post("quotelines/UpdateLineSequenceNumber") { c -> quoteLines.reorder(c) }
}
