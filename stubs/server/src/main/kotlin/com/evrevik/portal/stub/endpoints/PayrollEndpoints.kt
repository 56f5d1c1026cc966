/*
 * Stub server (stubs/server): the endpoints of the app's network/PayrollService.kt: pay events of
 * the staff users (a tech sees their own): read, added (an amount left at 0 is worked out from
 * the hours, overtime at 1.5, and the employee's pay rate), saved, marked paid or unpaid and
 * deleted; and the users one can be made for.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.CLIENT
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.evrevik.portal.stub.AccessLevels.TECH
import com.google.gson.JsonObject

private fun Store.payrollJson(p: JsonObject): JsonObject {
    val u = users[p.i("parentID")]
    return p.with("firstName" to u?.s("firstName"), "lastName" to u?.s("lastName")).only(Shapes.payroll)
}

private fun Call.checkPayroll(b: JsonObject): Double {
    val u = store.users[b.i("parentID")]?.takeIf { it.s("accessLevel") != CLIENT }
        ?: throw Refusal(400, "Choose an employee.", mapOf("parentID" to "Choose an employee."))
    requireFields(b, "payDate" to "Pay date", "startDate" to "Start date")
    for (f in listOf("payDate", "startDate")) if (dateOf(b.s(f)) == null) throw Refusal(400, "Enter a valid date.", mapOf(f to "Enter a valid date."))
    val end = b.s("endDate")?.takeIf { it.isNotBlank() }
    if (end != null && (dateOf(end) == null || dateOf(end)!! < dateOf(b.s("startDate"))!!))
        throw Refusal(400, "The end date can't be before the start date.", mapOf("endDate" to "Enter a date on or after the start date."))
    val amount = b.d("amount") ?: 0.0
    if (amount < 0) throw Refusal(400, "The amount can't be negative.", mapOf("amount" to "The amount can't be negative."))
    if (amount > 0) return money(amount)
    val rate = people[u.s("parentID")]?.d("payRate") ?: 0.0
    return money(rate * ((b.d("hours") ?: 0.0) + 1.5 * (b.d("otHours") ?: 0.0)))
}

private val Call.people get() = store.people

private fun Call.payrollOf(id: Int): JsonObject {
    val p = store.payroll[id] ?: throw Refusal(404, "Pay event not found.")
    if (access == TECH && p.i("parentID") != myID) throw Refusal(403, "This pay event is not yours.")
    return p
}

private fun Call.write(p: JsonObject, b: JsonObject) {
    p["amount"] = checkPayroll(b)
    p["parentID"] = b.i("parentID")
    for (f in listOf("payDate", "startDate")) p[f] = dateOf(b.s(f)).toString()
    p["endDate"] = b.s("endDate")?.takeIf { it.isNotBlank() }?.let { dateOf(it).toString() }
    p["hours"] = b.d("hours")
    p["otHours"] = b.d("otHours")
    p["paid"] = b.b("paid") ?: false
}

fun Api.payrollEndpoints() {
    get("payroll/GetPayroll") { c ->
        c.allow(*AccessLevels.STAFF)
        val rows = c.store.payroll.where { c.access != TECH || it.i("parentID") == c.myID }.sortedBy { it.s("payDate") }
        json(obj("payrollEvents" to rows.map { c.store.payrollJson(it) }))
    }

    get("payroll/GetPayrollByID/{payrollID}") { c -> json(c.store.payrollJson(c.payrollOf(c.pInt("payrollID")))) }

    put("payroll/SavePayroll") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        c.write(c.payrollOf(b.i("payrollID") ?: -1), b)
        ok("Pay event saved.")
    }

    post("payroll/AddPayroll") { c ->
        c.allow(ADMIN, MANAGER)
        val p = JsonObject()
        c.write(p, c.obj())
        c.store.payroll.insert(p)
        ok("Pay event added.", c.store.payrollJson(p))
    }

    delete("payroll/DeletePayroll/{payrollID}") { c ->
        c.allow(ADMIN, MANAGER)
        c.payrollOf(c.pInt("payrollID"))
        c.store.payroll.remove(c.pInt("payrollID"))
        ok("Pay event deleted.")
    }

    post("payroll/MarkPaid/{payrollID}") { c ->
        c.allow(ADMIN, MANAGER)
        c.payrollOf(c.pInt("payrollID"))["paid"] = true
        ok("Marked paid.")
    }

    post("payroll/MarkUnpaid/{payrollID}") { c ->
        c.allow(ADMIN, MANAGER)
        c.payrollOf(c.pInt("payrollID"))["paid"] = false
        ok("Marked unpaid.")
    }

    get("payroll/GetUserList") { c ->
        c.allow(*AccessLevels.STAFF)
        json(obj("users" to c.store.users.where { it.s("accessLevel") != CLIENT }.map { c.store.userListJson(it) }))
    }
}
