/*
 * Stub server (stubs/server): the endpoints of the app's network/SettingService.kt: the states and
 * time zones lists, the site settings (read whole, saved section by section) and the e-mail
 * settings.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN

/** Writes the given fields of the body into the settings (administrators only). */
private fun Call.saveSettings(vararg fields: String): Reply {
    allow(ADMIN)
    val b = obj()
    for (f in fields) store.settings.add(f, b.get(f) ?: jv(null))
    store.settings["settingsID"] = 1
    return ok("Settings saved.")
}

private fun Call.percentage(field: String) {
    val v = obj().d(field)
    if (v == null || v < 0 || v > 100) throw Refusal(400, "Enter a percentage from 0 to 100.", mapOf(field to "Enter a percentage from 0 to 100."))
}

fun Api.settingEndpoints() {
    get("settings/GetStates", anonymous = true) { c -> json(obj("states" to c.store.states)) }

    get("settings/GetTimeZones", anonymous = true) { c -> json(obj("timeZones" to c.store.timeZones)) }

    get("settings/GetSettings") { c -> json(c.store.settings.deepCopy().fill(Shapes.settings)) }

    post("settings/SaveAddress") { c ->
        requireFields(c.obj(), "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")
        c.saveSettings("address1", "address2", "city", "state", "zip")
    }

    post("settings/SaveTax") { c -> c.percentage("taxPercentage"); c.saveSettings("taxPercentage") }

    post("settings/SaveMerchant") { c -> c.percentage("merchantPercentage"); c.saveSettings("merchantPercentage") }

    post("settings/SaveFilter") { c ->
        val b = c.obj()
        requireFields(b, "startYear" to "Start year", "endYear" to "End year")
        val start = b.s("startYear")!!.trim().toIntOrNull()
        val end = b.s("endYear")!!.trim().toIntOrNull()
        if (start == null || end == null || start > end)
            throw Refusal(400, "The start year must be a year no later than the end year.", mapOf("startYear" to "Must not be after the end year."))
        c.saveSettings("startYear", "endYear")
    }

    post("settings/SaveVersion") { c ->
        requireFields(c.obj(), "siteVersion" to "Site version", "androidVersion" to "Android version")
        c.saveSettings("siteVersion", "androidVersion")
    }

    get("settings/GetEmailSettings") { c ->
        c.allow(ADMIN)
        json(c.store.emailSettings.deepCopy().fill(Shapes.email))
    }

    post("settings/SaveEmail") { c ->
        c.allow(ADMIN)
        val b = c.obj()
        requireFields(b, "emailHost" to "Host", "emailFromAddress" to "From address")
        c.store.emailSettings = b.only(Shapes.email).with("emailID" to (c.store.emailSettings.i("emailID") ?: 1))
        ok("Email settings saved.")
    }
}
