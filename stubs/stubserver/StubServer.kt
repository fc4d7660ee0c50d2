// Stand-in for the app's REST server (tests and local runs only): the HTTP server on the JDK's
// com.sun.net.httpserver, its router, the per-request Call, error answers, uploaded photos and the
// offline sync endpoint. Each area registers its routes from its own file (see init).
package stubserver

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.Executors

/** Thrown by a handler; answered as `{message, errors}` with [status]. */
class ApiError(val status: Int, override val message: String, val errors: Map<String, List<String>>? = null) :
    RuntimeException(message)

/** Refuses with 422, the message also standing as the field's error. */
fun invalid(field: String, msg: String): Nothing = throw ApiError(422, msg, mapOf(field to listOf(msg)))

/** A handler result sent as-is instead of as JSON (photos). */
class Raw(val contentType: String, val bytes: ByteArray)

class StubServer(port: Int = 0, seed: File = File("stubs/seed.json")) {
    val store: Store = Store.load(seed)

    /** The bound port; the given one, or the one picked when started with 0. */
    var port: Int = port
        private set
    val url: String get() = "http://127.0.0.1:$port/"

    /** Sync op handlers by op type, filled by the area files: (call, payload) → apply or throw ApiError. */
    val syncOps = mutableMapOf<String, (Call, Map<String, Any?>) -> Unit>()

    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .disableHtmlEscaping()
        .create()

    private class Route(val method: String, val pattern: String, val auth: Boolean, val handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(pattern.split(Regex("\\{\\w+}")).joinToString("([^/]+?)") { Regex.escape(it) })
    }

    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }

    init {
        coreRoutes()
        authRoutes()
        homeRoutes()
        dashboardRoutes()
        stockRoutes()
        listsRoutes()
        scanRoutes()
        metersRoutes()
        vehiclesRoutes()
        recipesRoutes()
        mealPlanRoutes()
        communityRoutes()
    }

    /**
     * Adds a route. [pattern] is a path without the leading slash, e.g. "api/v1/home/members/{id}";
     * `{name}` matches one path segment (or part of one, as in "photos/{id}.jpg"). With [auth] the
     * request needs a bearer token this server issued. A handler returns what is sent as JSON (null
     * or Unit → 204, [Raw] → bytes) or throws [ApiError].
     */
    fun route(method: String, pattern: String, auth: Boolean = true, handler: (Call) -> Any?) {
        routes += Route(method.uppercase(), pattern, auth, handler)
    }

    fun start(): StubServer {
        if (http == null) {
            http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/") { handle(it) }
                executor = this@StubServer.executor
                start()
            }
            port = http!!.address.port
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** False stops listening (clients get connection refused); true listens again on the same port. */
    var reachable: Boolean
        get() = http != null
        set(value) {
            if (value) start() else stop()
        }

    /** Keeps an uploaded photo and returns the URL it is served at. */
    fun savePhoto(bytes: ByteArray): String {
        val id = "p" + store.nextId()
        store.photos[id] = bytes
        return "${url}photos/$id.jpg"
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val bytes: ByteArray = try {
            when (val result = dispatch(ex)) {
                null, Unit -> { status = 204; ByteArray(0) }
                is Raw -> { type = result.contentType; result.bytes }
                else -> gson.toJson(result).toByteArray()
            }
        } catch (e: ApiError) {
            status = e.status
            gson.toJson(mapOf("message" to e.message, "errors" to e.errors)).toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            gson.toJson(mapOf("message" to "Server error: $e")).toByteArray()
        }
        try {
            ex.responseHeaders["Content-Type"] = type
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange): Any? {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.rawPath.trimStart('/')
        val body = ex.requestBody.readBytes()
        // Fewest path parameters first, so "recipes/search" wins over "recipes/{id}".
        val (route, match) = routes.asSequence()
            .filter { it.method == method }
            .mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            .minByOrNull { it.first.names.size }
            ?: throw ApiError(404, "There is no $method /$path here.")
        // In a path "+" is itself; in a query it stands for a space.
        val params = route.names.zip(match.groupValues.drop(1).map { decode(it.replace("+", "%2B")) }).toMap()
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            decode(k) to decode(v)
        }
        val token = ex.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()
        val user = store.user(store.tokens[token])
        if (route.auth && user == null) throw ApiError(401, "Unauthenticated.")
        val call = Call(this, method, path, params, query, ex.requestHeaders, body, token, user)
        return synchronized(store) { route.handler(call) }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun coreRoutes() {
        route("GET", "photos/{id}.jpg", auth = false) { call ->
            Raw("image/jpeg", store.photos[call.param("id")] ?: throw ApiError(404, "No such photo."))
        }

        // Offline write queue: each op goes through syncOps[type], once per op_uuid and home.
        route("POST", "api/v1/sync") { call ->
            val home = call.home
            val ops = call.body["ops"] as? List<*>
                ?: invalid("ops", "The ops field is required.")
            val results = ops.map { raw ->
                @Suppress("UNCHECKED_CAST")
                val op = raw as? Map<String, Any?> ?: emptyMap()
                val uuid = op.string("op_uuid")
                val type = op.string("type")
                val handler = syncOps[type]
                val (status, message) = when {
                    uuid.isNullOrBlank() -> "error" to "The op has no op_uuid."
                    // A payload's own op_uuid is that of a write that may have gone through online.
                    uuid in home.appliedOps || op.obj("payload")?.string("op_uuid") in home.appliedOps ->
                        "duplicate" to "Already applied."
                    handler == null -> "error" to "Unknown op type: $type."
                    else -> try {
                        handler(call, op.obj("payload") ?: emptyMap())
                        home.appliedOps += uuid
                        "ok" to null
                    } catch (e: ApiError) {
                        "error" to e.message
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "error" to "Server error: $e"
                    }
                }
                mapOf("op_uuid" to uuid, "status" to status, "message" to message)
            }
            mapOf("results" to results, "server_time" to Instant.now().toString())
        }
    }
}

/** One request as a handler sees it. */
class Call internal constructor(
    val server: StubServer,
    val method: String,
    val path: String,
    /** Path parameters by the names in the route pattern. */
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Headers,
    private val raw: ByteArray,
    /** The bearer token sent, if any. */
    val token: String?,
    /** The signed-in user, or null on a route without auth. */
    val signedIn: User?,
) {
    val store: Store get() = server.store

    val user: User get() = signedIn ?: throw ApiError(401, "Unauthenticated.")

    /** The home in X-Home-Id, else the user's current home, else their first; 403 if not theirs. */
    val home: Home by lazy {
        val wanted = headers.getFirst("X-Home-Id")?.trim()?.takeIf { it.isNotEmpty() }
        val mine = store.homesOf(user)
        if (wanted != null) {
            mine.firstOrNull { it.id == wanted } ?: throw ApiError(403, "You are not a member of that home.")
        } else {
            mine.firstOrNull { it.id == user.currentHomeId } ?: mine.firstOrNull()
                ?: throw ApiError(403, "You are not a member of any home yet.")
        }
    }

    /** The user's role in [home]: owner, admin or member. */
    val role: String get() = home.roleOf(user.id)!!
    val isManager: Boolean get() = home.isManager(user.id)

    fun requireManager(message: String) {
        if (!isManager) throw ApiError(403, message)
    }

    fun param(name: String): String = params[name] ?: throw ApiError(404, "Not found.")

    /** A numeric path parameter; anything else is a 404. */
    fun id(name: String = "id"): Long = param(name).toLongOrNull() ?: throw ApiError(404, "Not found.")

    /** The JSON body as a map (numbers as Double); empty when there is none or it is multipart. */
    val body: Map<String, Any?> by lazy {
        val text = String(raw, Charsets.UTF_8).trim()
        if (text.isEmpty() || isMultipart()) {
            emptyMap()
        } else {
            try {
                server.gson.fromJson<Map<String, Any?>>(text, object : TypeToken<Map<String, Any?>>() {}.type)
                    ?: emptyMap()
            } catch (e: JsonParseException) {
                throw ApiError(400, "The request body is not a JSON object.")
            }
        }
    }

    fun string(key: String) = body.string(key)
    fun double(key: String) = body.double(key)
    fun long(key: String) = body.long(key)
    fun bool(key: String) = body.bool(key)

    /** The bytes of the multipart part named `photo`, or null. */
    val photo: ByteArray? by lazy { part("photo") }

    private fun isMultipart() = headers.getFirst("Content-Type").orEmpty().startsWith("multipart/", ignoreCase = true)

    private fun part(name: String): ByteArray? {
        if (!isMultipart()) return null
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(headers.getFirst("Content-Type"))?.groupValues?.get(1)
            ?: return null
        val delimiter = "--$boundary".toByteArray()
        val blankLine = "\r\n\r\n".toByteArray()
        var at = indexOf(raw, delimiter, 0)
        while (at >= 0) {
            val headStart = at + delimiter.size
            val headEnd = indexOf(raw, blankLine, headStart)
            if (headEnd < 0) return null
            val next = indexOf(raw, delimiter, headEnd)
            if (next < 0) return null
            val head = String(raw, headStart, headEnd - headStart, Charsets.UTF_8)
            if (Regex("name=\"${Regex.escape(name)}\"").containsMatchIn(head)) {
                // The content ends with the CRLF before the next delimiter.
                return raw.copyOfRange(headEnd + blankLine.size, next - 2)
            }
            at = next
        }
        return null
    }

    private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - what.size) {
            for (j in what.indices) if (data[i + j] != what[j]) continue@outer
            return i
        }
        return -1
    }
}
