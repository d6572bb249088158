// Stands in for the app's own HTTP server (both API hosts, the token refresh URL and the image captcha) and for the
// upload storage that Qiniu's form upload reaches (/qiniu/), in tests and local runs: an in-process JDK HttpServer on
// 127.0.0.1 with in-memory tables (see Routes.kt, Views.kt).
@file:Suppress("DEPRECATION")

package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random

typealias Row = MutableMap<String, Any?>

/** A failed call: answered with HTTP 200 and this envelope status. */
class Fail(val status: String, val info: String, val data: Any? = null) : RuntimeException(info)

/** A successful call whose status is not "1" (e.g. "11" order to pay, "2" hide banner). */
class Res(val status: String, val data: Any?, val info: String = "操作成功")

class Part(val name: String, val filename: String, val type: String, val bytes: ByteArray)

/** One request as the operations see it: query and JSON body merged into [p]. */
class Req(val path: String, val p: Map<String, Any?>, val files: List<Part>, val uid: Int?) {
    fun has(k: String) = p[k] != null && s(k).isNotEmpty()
    fun s(k: String): String = p[k]?.let { str(it) } ?: ""
    fun i(k: String): Int = num(p[k])?.toInt() ?: 0
    fun d(k: String): Double = num(p[k])?.toDouble() ?: 0.0
    fun list(k: String): List<Any?> = when (val v = p[k]) {
        is List<*> -> v
        null -> emptyList()
        else -> str(v).let { t -> if (t.startsWith("[")) unwrap(JsonParser().parse(t)) as List<Any?> else t.split(',').filter { it.isNotBlank() } }
    }
    val me: Int get() = uid ?: throw Fail("9", "请先登录")
    val index: Int get() = if (i("index") < 1) 1 else i("index")
    val size: Int get() = if (i("pageSize") < 1) 20 else i("pageSize")
}

fun num(v: Any?): Number? = when (v) {
    is Number -> v
    is Boolean -> if (v) 1 else 0
    is String -> v.trim().toLongOrNull() ?: v.trim().toDoubleOrNull()
    else -> null
}

/** Canonical text of a value (integral numbers without ".0"). */
fun str(v: Any?): String = when (v) {
    null -> ""
    is Double, is Float -> (v as Number).toDouble().let { if (it == Math.floor(it) && !it.isInfinite()) it.toLong().toString() else it.toString() }
    else -> v.toString()
}

fun money(v: Any?): String = String.format("%.2f", num(v)?.toDouble() ?: 0.0)

object Db {
    val tables = LinkedHashMap<String, MutableList<Row>>()
    private val seq = HashMap<String, Int>()
    val config = LinkedHashMap<String, Any?>()
    var clock = 0L
    var payMode = "unpaid"
    val calls = mutableListOf<String>()

    fun now(): Long = System.currentTimeMillis() / 1000 + clock
    fun t(name: String) = tables.getOrPut(name) { mutableListOf() }
    fun next(name: String, start: Int): Int = ((seq[name] ?: (start - 1)) + 1).also { seq[name] = it }
    fun insert(name: String, idKey: String?, row: Map<String, Any?>, start: Int = 1): Row {
        val r: Row = LinkedHashMap(row)
        if (idKey != null) {
            if (r[idKey] == null) r[idKey] = next(name, start)
            else num(r[idKey])?.toInt()?.let { if (it >= (seq[name] ?: 0)) seq[name] = it }
        }
        t(name).add(r)
        return r
    }
    fun all(name: String, vararg kv: Pair<String, Any?>): List<Row> =
        t(name).filter { r -> kv.all { (k, v) -> str(r[k]) == str(v) } }
    fun one(name: String, vararg kv: Pair<String, Any?>): Row? = all(name, *kv).firstOrNull()

    fun reset() {
        tables.clear(); seq.clear(); config.clear(); clock = 0; payMode = "unpaid"; calls.clear()
        seedFile()?.let { seed(JsonParser().parse(it.readText())) }
    }

    private fun seedFile(): File? = listOfNotNull(System.getProperty("stub.seed"), "stubs/backend/seed.json", "../stubs/backend/seed.json")
        .map { File(it) }.firstOrNull { it.isFile }

    /** Adds rows and config from a seed document: {"config":{…}, "<table>":[rows…]}. */
    fun seed(doc: JsonElement) {
        @Suppress("UNCHECKED_CAST")
        val m = unwrap(doc) as Map<String, Any?>
        for ((table, v) in m) {
            @Suppress("UNCHECKED_CAST")
            when {
                table == "config" -> config.putAll(v as Map<String, Any?>)
                v is List<*> -> v.forEach { seedRow(table, it as Map<String, Any?>) }
            }
        }
    }

    private fun seedRow(table: String, r: Map<String, Any?>) {
        when (table) {
            "user" -> addUser(r)
            "circle" -> addCircle(r, num(r["ownerUid"])!!.toInt())
            "book" -> addBook(r)
            "upload" -> insert(table, null, r + ("bytes" to str(r["bytes"]).toByteArray()))
            else -> insert(table, ID_KEYS[table], r, 1)
        }
    }
}

val ID_KEYS = mapOf("user" to "uid", "circle" to "gid", "post" to "cid", "comment" to "comId", "plate" to "plateId",
    "apply" to "applyId", "order" to "id", "ledger" to "sid", "card" to "cardId", "notice" to "id", "bookCom" to "bookComId",
    "assist" to "assistId", "reward" to "id", "invite" to "id", "event" to "id", "book" to "id", "warning" to "id")

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()!!

/** JSON tree → plain Kotlin values (Map, List, String, Long/Double, Boolean, null). */
fun unwrap(e: JsonElement?): Any? = when {
    e == null || e.isJsonNull -> null
    e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap()) { it.key to unwrap(it.value) }
    e.isJsonArray -> e.asJsonArray.map { unwrap(it) }
    e.asJsonPrimitive.isBoolean -> e.asBoolean
    e.asJsonPrimitive.isNumber -> e.asString.let { it.toLongOrNull() ?: it.toDouble() }
    else -> e.asString
}

object BackendStub {
    private var server: HttpServer? = null
    var baseUrl = ""
        private set

    /** Starts the stand-in once per JVM (later calls reset nothing and return the same URL); sets the app's settings and the Qiniu stand-in's upload host. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.createContext("/") { ex -> try { handle(ex) } catch (e: Throwable) { e.printStackTrace(); ex.close() } }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            s.start()
            server = s
            baseUrl = "http://127.0.0.1:${s.address.port}/"
            synchronized(Db) { Db.reset() }
        }
        System.setProperty("app.api.default", baseUrl)
        System.setProperty("app.api.product", baseUrl)
        System.setProperty("qiniu.upload.url", baseUrl + "qiniu/")
        return baseUrl
    }

    /** Calls a control route (path below /__stub/) over HTTP like a test would; returns the reply body. */
    @JvmStatic
    fun control(path: String, json: String? = "{}"): String {
        val c = URL(start() + "__stub/" + path).openConnection() as HttpURLConnection
        if (json != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.let { if (it.startsWith("/")) it else "/$it" }
        val q = LinkedHashMap<String, Any?>()
        ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            q[dec(kv[0])] = dec(kv.getOrElse(1) { "" })
        }
        val body = ex.requestBody.readBytes()
        val files = mutableListOf<Part>()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (body.size > 2 && body[0] == '-'.code.toByte() && body[1] == '-'.code.toByte()) {
            files += multipart(body)
        } else if (body.isNotEmpty() && !ct.startsWith("image")) {
            runCatching { unwrap(JsonParser().parse(String(body, Charsets.UTF_8))) }.getOrNull()
                ?.let { if (it is Map<*, *>) it.forEach { (k, v) -> q[k.toString()] = v } }
        }
        when {
            path.startsWith("/files/") -> synchronized(Db) { Db.one("upload", "key" to path.removePrefix("/files/")) }
                .let { f -> send(ex, if (f == null) 404 else 200, (f?.get("bytes") as? ByteArray) ?: ByteArray(0), str(f?.get("type")).ifEmpty { "application/octet-stream" }) }
            path == "/api/imagecode/get" -> send(ex, 200, synchronized(Db) { imageCode() }, "image/png")
            // The reply here carries only a Content-Type header, while Qiniu's upload host also
            // sends request-id headers such as X-Reqid with each answer.
            path == "/qiniu/" -> synchronized(Db) { storagePut(files) }.let { (code, r) -> send(ex, code, gson.toJson(r).toByteArray(), "application/json") }
            path.startsWith("/__stub/") -> reply(ex, 200, synchronized(Db) { runCatching { Res("1", control(path.removePrefix("/__stub/"), q)) }
                .getOrElse { e -> if (e is Fail) Res(e.status, e.data, e.info) else throw e } })
            else -> api(ex, ex.requestMethod.uppercase().take(1) + " " + path, q, files)
        }
    }

    private fun api(ex: HttpExchange, key: String, q: Map<String, Any?>, files: List<Part>) {
        val route = ROUTES[key] ?: return reply(ex, 404, Res("0", "", "not served by the stand-in: $key"))
        val res = synchronized(Db) {
            Db.calls += key
            val sessions = (ex.requestHeaders["access_token"] ?: emptyList<String>()).mapNotNull { Db.one("session", "token" to it) }
            val live = sessions.firstOrNull { it["expired"] != true }
            val uid = live?.let { num(it["uid"])?.toInt() }
            try {
                if (!route.pub && uid == null) throw Fail(if (sessions.isNotEmpty()) "8" else "9", if (sessions.isNotEmpty()) "登录已过期" else "请先登录", route.empty())
                val r = route.op(Req(key.substringAfter(' '), q, files, uid))
                if (r is Res) r else Res("1", if (r == null || r == Unit) route.empty() else r)
            } catch (e: Fail) {
                Res(e.status, e.data ?: route.empty(), e.info)
            }
        }
        reply(ex, 200, res)
    }

    private fun reply(ex: HttpExchange, code: Int, r: Res) =
        send(ex, code, gson.toJson(mapOf("status" to r.status, "info" to r.info, "data" to r.data)).toByteArray(), "application/json; charset=UTF-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun multipart(body: ByteArray): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        val boundary = text.substringBefore("\r\n")
        return text.split(boundary).drop(1).filter { it.startsWith("\r\n") }.map { chunk ->
            val head = chunk.substring(2).substringBefore("\r\n\r\n")
            val data = chunk.substring(2).substringAfter("\r\n\r\n").removeSuffix("\r\n")
            fun attr(n: String) = Regex("$n=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            Part(attr("name"), attr("filename"), type, data.toByteArray(Charsets.ISO_8859_1))
        }
    }

    /** /__stub/ routes: reset, seed, state, sms, pay, tokens/expire, config/<name>, clock. Tests only. */
    private fun control(cmd: String, p: Map<String, Any?>): Any? = when {
        cmd == "reset" -> { Db.reset(); "" }
        cmd == "seed" -> { Db.seed(gson.toJsonTree(p)); "" }
        cmd == "state" -> (if (p["table"] == null) Db.tables else mapOf(str(p["table"]) to Db.t(str(p["table"]))))
            .mapValues { (_, rows) -> rows.map { r -> r.filterValues { it !is ByteArray } } } + mapOf("calls" to Db.calls, "config" to Db.config)
        cmd == "sms" -> Db.t("sms").lastOrNull { str(it["mobile"]) == str(p["mobile"]) }?.get("code") ?: throw Fail("0", "no code sent")
        cmd == "pay" -> if (p["mode"] != null) { Db.payMode = str(p["mode"]); "" } else payOrder(
            (if (p["orderNo"] != null) Db.one("order", "orderNo" to p["orderNo"]) else Db.t("order").lastOrNull { it["status"] == "unpaid" })
                ?: throw Fail("0", "no unpaid order"))
        cmd == "tokens/expire" -> Db.t("session").filter { p["uid"] == null || str(it["uid"]) == str(p["uid"]) }
            .onEach { it["expired"] = true }.size
        cmd.startsWith("config/") -> { Db.config[cmd.removePrefix("config/")] = p["value"]; "" }
        cmd == "clock" -> { Db.clock += num(p["seconds"])?.toLong() ?: 0; Db.now() }
        else -> throw Fail("0", "unknown control $cmd")
    }

    /** A new four-digit picture code for each request, kept as the last one served (table imagecode) and drawn as a PNG
     *  of seven-segment strokes, so no font is needed. */
    private fun imageCode(): ByteArray {
        val code = List(4) { Random.nextInt(10) }
        Db.insert("imagecode", null, mapOf("code" to code.joinToString(""), "time" to Db.now()))
        val img = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE; g.fillRect(0, 0, 100, 40)
        g.color = Color.DARK_GRAY; g.stroke = BasicStroke(3f)
        code.forEachIndexed { i, d ->
            DIGITS[d].forEach { seg -> val (x1, y1, x2, y2) = SEGMENTS.subList((seg - 'a') * 4, (seg - 'a') * 4 + 4); g.drawLine(12 + i * 22 + x1 * 14, 8 + y1 * 12, 12 + i * 22 + x2 * 14, 8 + y2 * 12) }
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** Segments a–g as x1 y1 x2 y2 (one width, half heights), and the segments each digit lights. */
    private val SEGMENTS = listOf(0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 2, 0, 2, 1, 2, 0, 1, 0, 2, 0, 0, 0, 1, 0, 1, 1, 1)
    private val DIGITS = listOf("abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg")
}
