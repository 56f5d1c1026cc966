/*
 * Stub server (stubs/server): a small working in-memory replacement of the app's REST API, on the
 * JDK's HTTP server. Tests start it in-process on a free port (StubServer(0).start(), then point
 * the app at its url); main() starts it standalone on the port of the system property stub.port
 * (default 8085, the app's res/values/config.xml api_base_url).
 */
package com.evrevik.portal.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer(private val requestedPort: Int = 0) {
    val store = Store()
    val tokens = Tokens()
    val api = Api()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** The port it listens on (the one it took, when started on 0). */
    val port: Int get() = http?.address?.port ?: requestedPort
    /** Its base URL, "http://localhost:<port>/". */
    val url: String get() = "http://localhost:$port/"

    init {
        val seed = StubServer::class.java.getResourceAsStream("/seed.json")
            ?: error("seed.json is not on the class path")
        store.load(parseJson(seed.use { String(it.readAllBytes(), UTF_8) }).asJsonObject)
        // Files stored by the server (uploads, prepared zips), served to anyone who has the URL.
        api.get("files/{key}/{name}", anonymous = true, rest = true) { c ->
            store.file(c.p("key"))?.let { download(it.bytes, it.contentType, it.name) } ?: notFound("File")
        }
        endpointFiles.forEach { it(api) }
    }

    fun start(): StubServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        store.baseUrl = url
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    private fun handle(ex: HttpExchange) {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.rawPath.removePrefix("/")
        var who = "-"
        val reply = try {
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val call = Call(this, method, path, headers, ex.requestBody.readBytes(), ex.requestURI.rawQuery)
            synchronized(store) {
                val bearer = headers["authorization"]?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
                call.user = bearer?.let { tokens.verify(it) }?.let { store.users[it] }?.takeIf { it.b("accountLocked") != true }
                who = call.user?.s("email") ?: "-"
                val found = api.find(method, path)
                when {
                    found == null && api.pathKnown(path) -> fail("Method $method not allowed here.", 405)
                    found == null -> fail("No such endpoint: $method /$path", 404)
                    !found.first.anonymous && call.user == null -> fail("Sign in first.", 401)
                    else -> {
                        call.params = found.second
                        try {
                            found.first.handler(call)
                        } catch (r: Refusal) {
                            fail(r.message ?: "Refused.", r.status, r.errors)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            fail("Server error: ${e.message}", 500)
        }
        synchronized(store) {
            val query = ex.requestURI.rawQuery?.let { "?$it" } ?: ""
            if (!path.startsWith("log/") && !path.startsWith("files/")) store.log += "${now()} $method /$path$query ${reply.status} $who"
        }
        ex.responseHeaders.add("Content-Type", reply.contentType)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }
}

/** Starts the server standalone on the port of the system property stub.port (default 8085). */
fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: 8085
    val server = StubServer(port).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stub server listening at ${server.url} (Ctrl+C stops it)")
    CountDownLatch(1).await()
}
