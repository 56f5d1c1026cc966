/*
 * Stub server (stubs/server): the endpoints of the app's network/EmployeeService.kt: employees
 * (people with isEmployee set): listed (a manager's list leaves out the administrators), searched,
 * read, added, saved, moved back to the clients and deleted.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

private val employeeFields = listOf("companyName", "firstName", "lastName", "address1", "address2", "city", "state", "zip",
    "email", "notes", "birthdate", "ssn", "payRate", "phoneType", "phoneName", "customName", "phoneExtension")

private fun Call.employeeRows(forManager: Boolean): List<JsonObject> {
    allow(*AccessLevels.STAFF)
    val adminPeople = store.users.where { it.s("accessLevel") == ADMIN }.mapNotNull { it.s("parentID") }.toSet()
    return store.employees().filter { !forManager || it.s("peopleID") !in adminPeople }
        .sortedBy { "${it.s("lastName")} ${it.s("firstName")}".lowercase() }.map { store.employeeJson(it) }
}

/** Refuses an employee form without its required fields (errors by field, as the form shows them). */
private fun checkEmployee(b: JsonObject) {
    requireFields(b, "firstName" to "First name", "lastName" to "Last name", "address1" to "Address", "city" to "City",
        "state" to "State", "zip" to "Zip", "email" to "Email", "birthdate" to "Birthdate")
    if (dateOf(b.s("birthdate")) == null) throw Refusal(400, "Enter the birthdate as yyyy-MM-dd.", mapOf("birthdate" to "Enter a valid date."))
    if ((b.d("payRate") ?: 0.0) < 0) throw Refusal(400, "The pay rate can't be negative.", mapOf("payRate" to "The pay rate can't be negative."))
}

private fun Call.employee(id: String): JsonObject =
    store.people[id]?.takeIf { it.b("isEmployee") == true } ?: throw Refusal(404, "Employee not found.")

fun Api.employeeEndpoints() {
    get("employees/GetEmployees") { c -> paged(c, "employees", c.employeeRows(false)) }
    get("employees/GetEmployeesForManager") { c -> paged(c, "employees", c.employeeRows(true)) }
    get("employees/SearchEmployees") { c ->
        paged(c, "employees", search(c.employeeRows(false), c.q("searchField"), c.q("searchValue"), mapOf("PeopleID" to "employeeID")))
    }
    get("employees/SearchEmployeesForManager") { c ->
        paged(c, "employees", search(c.employeeRows(true), c.q("searchField"), c.q("searchValue"), mapOf("PeopleID" to "employeeID")))
    }

    get("employees/GetEmployee/{employeeID}") { c -> json(c.store.employeeJson(c.employee(c.p("employeeID")))) }

    put("employees/SaveEmployee") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        val p = c.employee(b.s("employeeID") ?: "")
        checkEmployee(b)
        for (f in employeeFields) b.get(f)?.let { p.add(f, it) }
        ok("Employee saved.")
    }

    post("employees/AddEmployee") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        checkEmployee(b)
        val p = JsonObject()
        p["type"] = "Individual"
        for (f in employeeFields) p.add(f, b.get(f) ?: jv(null))
        p["payRate"] = b.d("payRate") ?: 0.0
        p["isEmployee"] = true
        p["dateAdded"] = today()
        c.store.people.insert(p)
        ok("Employee added.", obj("employeeID" to p.s("peopleID")))
    }

    delete("employee/DeleteEmployee/{employeeID}") { c ->
        c.allow(ADMIN)
        val id = c.employee(c.p("employeeID")).s("peopleID")
        if (id == c.me.s("parentID")) return@delete fail("You can't delete your own employee record.")
        val s = c.store
        s.people.remove(id)
        s.clientPhones.removeWhere { it.s("parentID") == id }
        s.removeAttachments("employees", id)
        s.users.where { it.s("parentID") == id }.forEach { u ->
            s.techs.removeWhere { it.i("userID") == u.i("userID") }
            s.users.remove(u.i("userID"))
        }
        ok("Employee deleted.")
    }

    put("employees/MoveEmployee") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        val p = c.employee(b.s("employeeID") ?: "")
        val toClient = b.b("isEmployee") == false
        for (f in listOf("companyName", "firstName", "lastName")) if (b.has(f)) p[f] = b.s(f)
        if (toClient) {
            p["isEmployee"] = false
            p["type"] = if (!p.s("companyName").isNullOrBlank()) "Business" else "Individual"
        }
        ok(if (toClient) "Employee moved to the clients." else "Employee saved.")
    }
}
