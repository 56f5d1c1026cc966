/*
 * Stub server (stubs/server): the in-memory store. Tables of JSON records with id sequences, the
 * site settings, uploaded files (served back under the server's own URL), the log of the requests
 * served and the mails the server "sends". Filled at start from the seed file (seed.json).
 */
package com.evrevik.portal.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Records keyed by their id field. With [stringIds] the ids are numbers written as text (the
 * app's String ids: clientID, employeeID, peopleID).
 */
class Table(val name: String, val idField: String, val stringIds: Boolean = false, start: Int = 1) {
    private val rows = LinkedHashMap<String, JsonObject>()
    private var seq = start - 1

    /** Stores the record under a new id, written into its id field. */
    fun insert(record: JsonObject): JsonObject {
        val id = ++seq
        record.add(idField, jv(if (stringIds) id.toString() else id))
        rows[id.toString()] = record
        return record
    }

    /** Stores a record that carries its own id (the seed's), or a new one when it has none. */
    fun put(record: JsonObject): JsonObject {
        val id = record.s(idField)?.toIntOrNull()?.takeIf { it > 0 } ?: return insert(record)
        record.add(idField, jv(if (stringIds) id.toString() else id))
        rows[id.toString()] = record
        if (id > seq) seq = id
        return record
    }

    operator fun get(id: Any?): JsonObject? = id?.toString()?.trim()?.let { rows[it] }
    fun all(): List<JsonObject> = rows.values.toList()
    fun where(test: (JsonObject) -> Boolean): List<JsonObject> = rows.values.filter(test)
    fun remove(id: Any?): JsonObject? = id?.toString()?.trim()?.let { rows.remove(it) }
    fun removeWhere(test: (JsonObject) -> Boolean): Int {
        val gone = rows.filterValues(test).keys
        gone.forEach { rows.remove(it) }
        return gone.size
    }
    val size: Int get() = rows.size
}

/** An uploaded or generated file, served at [Store.fileUrl]. */
class StoredFile(val key: String, val name: String, val contentType: String, val bytes: ByteArray)

class Mail(val to: String, val subject: String, val body: String)

class Store {
    /** The server's URL ("http://localhost:<port>/"), set when it starts. */
    var baseUrl = ""
    private val tables = LinkedHashMap<String, Table>()

    /** The table of that name, made on first use. */
    fun table(name: String, idField: String, stringIds: Boolean = false, start: Int = 1): Table =
        tables.getOrPut(name) { Table(name, idField, stringIds, start) }

    val users = table("users", "userID")
    /** Clients and employees are one table of people (isEmployee tells them apart). */
    val people = table("people", "peopleID", stringIds = true, start = 1001)
    val locations = table("locations", "locationID")
    val clientPhones = table("clientPhones", "phoneID")
    val contacts = table("contacts", "contactID")
    val contactEmails = table("contactEmails", "emailID")
    val contactPhones = table("contactPhones", "phoneID")
    val clientNotes = table("clientNotes", "noteID")
    val items = table("items", "itemID")
    val parts = table("parts", "partID")
    val categories = table("categories", "categoryID")
    val expenseCategories = table("expenseCategories", "categoryID")
    val titles = table("titles", "titleID")
    val vendors = table("vendors", "vendorID")
    val workOrders = table("workOrders", "woID")
    val quotes = table("quotes", "quoteID")
    val workOrderLines = table("workOrderLines", "lineID")
    val quoteLines = table("quoteLines", "lineID")
    val workOrderNotes = table("workOrderNotes", "noteID")
    val quoteNotes = table("quoteNotes", "noteID")
    val photos = table("photos", "photoID")
    val attachments = table("attachments", "attachmentID")
    val techs = table("techs", "techListID")
    val payments = table("payments", "paymentID")
    val expenses = table("expenses", "expenseID")
    val payroll = table("payroll", "payrollID")
    val messages = table("messages", "messID")

    /** SettingsModel (settingsID 1), read whole and saved section by section. */
    var settings = JsonObject()
    /** EmailModel. */
    var emailSettings = JsonObject()
    /** StatesModel list and TimeZonesModel list. */
    var states = JsonArray()
    var timeZones = JsonArray()

    private val files = LinkedHashMap<String, StoredFile>()
    private var fileSeq = 0

    /** Lines of the request log (log/GetLogContent), newest last. */
    val log = mutableListOf<String>()
    /** Mails the server sent (temporary passwords), newest last. */
    val outbox = mutableListOf<Mail>()

    fun putFile(name: String, contentType: String?, bytes: ByteArray): StoredFile {
        val f = StoredFile((++fileSeq).toString(), name.substringAfterLast('/').substringAfterLast('\\').ifBlank { "file" },
            contentType ?: "application/octet-stream", bytes)
        files[f.key] = f
        return f
    }

    fun file(key: String?): StoredFile? = key?.let { files[it] }
    fun removeFile(key: String?) { key?.let { files.remove(it) } }

    fun fileUrl(f: StoredFile): String =
        baseUrl + "files/${f.key}/" + URLEncoder.encode(f.name, UTF_8).replace("+", "%20")

    /** The stored file a URL of [fileUrl]'s form (or a "files/<key>/..." path) points at. */
    fun fileOf(urlOrPath: String?): StoredFile? {
        val rest = urlOrPath?.substringAfter("files/", "")?.takeIf { it.isNotEmpty() } ?: return null
        return files[rest.substringBefore("/")]
    }

    fun send(to: String, subject: String, body: String) {
        outbox += Mail(to, subject, body)
        log += "${now()} MAIL to $to: $subject"
    }

    /** Loads the seed: each array under a table's name into that table, and the settings. */
    fun load(seed: JsonObject) {
        for ((key, value) in seed.entrySet()) {
            when {
                key.startsWith("_") -> {}
                key == "settings" -> settings = value.asJsonObject
                key == "emailSettings" -> emailSettings = value.asJsonObject
                key == "states" -> states = value.asJsonArray
                key == "timeZones" -> timeZones = value.asJsonArray
                else -> {
                    val t = tables[key] ?: error("seed.json: no table $key")
                    value.asJsonArray.forEach { t.put(it.asJsonObject) }
                }
            }
        }
        users.all().forEach { u -> u.s("password")?.let { setPassword(u, it) } }
    }

    /** Stores the password as a salted hash; the record never holds it in clear. */
    fun setPassword(user: JsonObject, password: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        user["_salt"] = salt
        user["_hash"] = hash(salt, password)
        user["password"] = null
        user["passwordSalt"] = null
    }

    fun passwordMatches(user: JsonObject, password: String): Boolean =
        user.s("_hash") != null && user.s("_hash") == hash(user.s("_salt") ?: "", password)

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray(UTF_8)).joinToString("") { "%02x".format(it) }

    fun userByEmail(email: String?): JsonObject? =
        email?.trim()?.takeIf { it.isNotEmpty() }?.let { e -> users.all().firstOrNull { it.s("email").equals(e, ignoreCase = true) } }

    /** "First Last" of a user id (or "" when there is no such user). */
    fun userName(userID: Int?): String =
        users[userID]?.let { "${it.s("firstName").orEmpty()} ${it.s("lastName").orEmpty()}".trim() } ?: ""
}

private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

/** Today (UTC) as yyyy-MM-dd, the form the app reads plain dates in. */
fun today(): String = LocalDate.now(ZoneOffset.UTC).toString()

/** Now (UTC) as yyyy-MM-dd'T'HH:mm:ss.SSS, the form the app reads date-times in. */
fun now(): String = LocalDateTime.now(ZoneOffset.UTC).format(stamp)

/** The yyyy-MM-dd date at the start of a date or date-time text, or null. */
fun dateOf(text: String?): LocalDate? =
    text?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
