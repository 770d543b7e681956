// Stand-in for the Tinode chat server, for tests and local runs: in-memory, one WebSocket
// session per connection (/v0/channels), file upload/download over HTTP (/v0/file/u/, /v0/file/s/).
package stub.tinode

import com.google.gson.*
import java.net.InetAddress
import java.time.*
import java.util.Base64
import kotlin.random.Random
import okhttp3.*
import okhttp3.mockwebserver.*
import okhttp3.mockwebserver.Dispatcher
import okio.Buffer

/**
 * Serves an in-memory imitation of a Tinode chat server on loopback. The dispatcher turns
 * /v0/channels into a WebSocket session and answers other paths as file upload and download. Each
 * session's JSON messages are handled under one shared lock against the users, tokens, topics and
 * files maps. Nothing is kept outside these maps, so all accounts, messages and files are gone
 * when the process ends, unlike Tinode, which stores them in its database.
 */
class U(val id: String, val login: String, val pass: String, var fn: String, val tags: List<String>)
class Sub(var read: Int = 0, var recv: Int = 0, var want: String = "JRWPS") {
    /**
     * The given mode is always JRWPS and mode simply mirrors want, unlike Tinode, which derives
     * given from the topic's default access and from ownership.
     */
    fun acs() = o("want" to want, "given" to "JRWPS", "mode" to want)
    fun js(vararg e: Pair<String, Any?>) = o("acs" to acs(), "read" to read, "recv" to recv, *e)
}
class Msg(val seq: Int, val d: JsonObject, var del: Boolean = false)
/** A topic: [p2p] holds the two user ids of a p2p topic, null for a group. */
class T(val name: String, val p2p: List<String>?, var fn: String? = null) {
    val msgs = mutableListOf<Msg>()
    val subs = mutableMapOf<String, Sub>()
    var touched = now()
    /** The name [u] sees: the peer's id for p2p. */
    fun view(u: String?) = p2p?.firstOrNull { it != u } ?: name
}

fun now() = Instant.now().toString()
fun hex(n: Int) = Random.nextBytes(n).joinToString("") { "%02x".format(it) }
fun o(vararg p: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in p) when (v) {
        null -> {}
        is JsonElement -> add(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is List<*> -> add(k, JsonArray().also { a -> v.forEach { a.add(it as JsonElement) } })
        else -> addProperty(k, v.toString())
    }
}
fun fn(p: JsonElement) = if (p.isJsonObject) p.asJsonObject["fn"]?.asString else p.asString

class TinodeStubServer(val apiKey: String = "valnolin-dev-key") {
    private val server = MockWebServer()
    private val lock = Any()
    private val users = mutableMapOf<String, U>()
    private val tokens = mutableMapOf<String, String>()
    private val topics = mutableMapOf<String, T>()
    private val files = mutableMapOf<String, Pair<String, ByteArray>>()
    private val ss = mutableListOf<S>()

    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = http(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "127.0.0.1:${server.port}"
    }

    fun shutdown() = server.shutdown()

    private fun http(r: RecordedRequest): MockResponse = synchronized(lock) {
        val url = r.requestUrl!!
        val path = url.encodedPath
        val no = MockResponse().setResponseCode(401)
        if (path.startsWith("/v0/channels"))
            // The key must equal apiKey exactly, unlike Tinode, which accepts any key whose
            // signature checks out against its configured salt.
            return if ((url.queryParameter("apikey") ?: r.getHeader("X-Tinode-APIKey")) == apiKey)
                MockResponse().withWebSocketUpgrade(S()) else no
        if (r.getHeader("X-Tinode-APIKey") != apiKey ||
            !tokens.containsKey(r.getHeader("X-Tinode-Auth")?.removePrefix("Token "))) return no
        if (path.startsWith("/v0/file/u")) {
            val ct = r.getHeader("Content-Type") ?: "application/octet-stream"
            val n = hex(8) + "." + ct.substringAfter('/').substringBefore(';').trim()
                .replace("jpeg", "jpg").filter(Char::isLetterOrDigit)
            files[n] = ct to r.body.readByteArray()
            return MockResponse().setBody(o("ctrl" to o("code" to 200, "params" to o("url" to "/v0/file/s/$n"))).toString())
        }
        val f = files[path.removePrefix("/v0/file/s/")] ?: return MockResponse().setResponseCode(404)
        MockResponse().setHeader("Content-Type", f.first).setBody(Buffer().write(f.second))
    }

    private fun on(u: String?) = u != null && ss.any { it.uid == u }

    /** pres on/off about [u] to the sessions of its p2p peers. */
    private fun pres(u: String, what: String) = topics.values.filter { it.p2p?.contains(u) == true }.forEach { t ->
        ss.filter { it.uid == t.view(u) }.forEach { it.send("pres", o("topic" to "me", "src" to u, "what" to what)) }
    }

    /** One WebSocket connection = one session. */
    inner class S : WebSocketListener() {
        lateinit var ws: WebSocket
        var uid: String? = null
        val att = mutableSetOf<String>()
        var q: String? = null
        val me get() = uid!!

        fun send(k: String, v: JsonObject) { ws.send(o(k to v).toString()) }
        fun ctrl(id: String?, code: Int, text: String, topic: String? = null, params: JsonObject? = null) =
            send("ctrl", o("id" to id, "topic" to topic, "code" to code, "text" to text, "ts" to now(), "params" to params))

        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(lock) { ws = webSocket; ss += this; Unit }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); bye() }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = bye()
        fun bye() = synchronized(lock) { if (ss.remove(this) && uid != null && !on(uid)) pres(me, "off") }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(lock) {
            var id: String? = null
            try {
                val (k, e) = JsonParser.parseString(text).asJsonObject.entrySet().first()
                val p = e.asJsonObject
                id = p["id"]?.asString
                val tp = p["topic"]?.asString ?: ""
                if (uid == null && k !in setOf("hi", "acc", "login") && tp != "fnd")
                    ctrl(id, 401, "authentication required", tp) else handle(k, p, id, tp)
            } catch (x: Exception) { ctrl(id, 400, "malformed: $x") }
            Unit
        }

        fun login(u: String): JsonObject {
            val was = on(u)
            uid = u; att.clear()
            if (!was) pres(u, "on")
            val tk = hex(16)
            tokens[tk] = u
            // The expiry is only reported: a token stays in the map until shutdown and is accepted
            // by any later token login, unlike Tinode, which rejects expired tokens.
            return o("user" to u, "token" to tk, "expires" to Instant.now().plusSeconds(1209600).toString(), "authlvl" to "auth")
        }

        fun basic(p: JsonObject) = String(Base64.getDecoder().decode(p["secret"].asString)).split(":", limit = 2)

        /** The topic [n] as this user names it; a p2p one is made when [make]. */
        fun topic(n: String, make: Boolean): T? {
            if (!n.startsWith("usr")) return topics[n]
            if (n !in users) return null
            val pr = listOf(me, n).sorted()
            val k = "p2p:" + pr.joinToString(":")
            return if (make) topics.getOrPut(k) { T(k, pr) } else topics[k]
        }

        fun others(t: T, k: String, v: (S) -> JsonObject) = ss.filter { it !== this && t.name in it.att }.forEach { it.send(k, v(it)) }

        fun handle(k: String, p: JsonObject, id: String?, tp: String) {
            when (k) {
                "hi" -> ctrl(id, 201, "created", null, o("ver" to "0.22"))
                "acc" -> {
                    val (l, pw) = basic(p)
                    val tags = (p["tags"]?.asJsonArray?.map { it.asString }.orEmpty() + "basic:$l").filter { !it.endsWith(":") }.distinct()
                    if (tags.any { tg -> users.values.any { tg in it.tags } }) return ctrl(id, 409, "duplicate credential")
                    val u = U("usr" + hex(6), l, pw, p["desc"]?.asJsonObject?.get("public")?.let(::fn)?.ifBlank { null } ?: l, tags)
                    users[u.id] = u
                    ctrl(id, 201, "created", null, if (p["login"]?.asBoolean == true) login(u.id) else o("user" to u.id))
                }
                "login" -> {
                    val u = if (p["scheme"]?.asString == "token") tokens[p["secret"].asString]
                    else basic(p).let { (l, pw) -> users.values.find { it.login == l && it.pass == pw }?.id }
                    if (u == null) ctrl(id, 401, "authentication failed") else ctrl(id, 200, "ok", null, login(u))
                }
                "sub" -> {
                    var n = tp
                    if (n.startsWith("new")) { n = "grp" + hex(6); topics[n] = T(n, null) }
                    if (n != "me" && n != "fnd") {
                        val t = topic(n, true) ?: return ctrl(id, 404, "not found", tp)
                        t.subs.getOrPut(me) { Sub() }
                        att += t.name
                    }
                    p["set"]?.let { set(n, it.asJsonObject) }
                    ctrl(id, 200, "ok", n, if (n != tp) o("topic" to n) else null)
                    p["get"]?.let { get(id, n, it.asJsonObject) }
                }
                "get" -> get(id, tp, p)
                "set" -> { set(tp, p); ctrl(id, 200, "ok", tp) }
                "pub" -> {
                    val t = topic(tp, true) ?: return ctrl(id, 404, "not found", tp)
                    (t.p2p ?: listOf(me)).forEach { t.subs.getOrPut(it) { Sub() } }
                    val m = Msg(t.msgs.size + 1, o("from" to me, "ts" to now(), "head" to p["head"], "content" to p["content"]))
                    m.d.addProperty("seq", m.seq)
                    t.msgs += m
                    t.touched = m.d["ts"].asString
                    t.subs[me]!!.run { read = m.seq; recv = m.seq }
                    ctrl(id, 202, "accepted", tp, o("seq" to m.seq))
                    ss.filter { t.name in it.att && (it !== this || p["noecho"]?.asBoolean != true) }
                        .forEach { it.send("data", m.d.deepCopy().apply { addProperty("topic", t.view(it.uid)) }) }
                }
                "del" -> {
                    val t = topic(tp, false) ?: return ctrl(id, 404, "not found", tp)
                    p["delseq"]?.asJsonArray?.forEach { r ->
                        val lo = r.asJsonObject["low"].asInt
                        val hi = r.asJsonObject["hi"]?.asInt ?: (lo + 1)
                        t.msgs.forEach { if (it.seq in lo until hi) it.del = true }
                    }
                    ctrl(id, 200, "ok", tp)
                    others(t, "pres") { o("topic" to t.view(it.uid), "src" to me, "what" to "del") }
                }
                "note" -> {
                    val t = topic(tp, false) ?: return
                    val s = t.subs[me] ?: return
                    val w = p["what"].asString
                    val q = p["seq"]?.asInt ?: 0
                    if (w == "read") s.read = maxOf(s.read, q)
                    if (w == "read" || w == "recv") s.recv = maxOf(s.recv, q)
                    others(t, "info") { o("topic" to t.view(it.uid), "from" to me, "what" to w, "seq" to q) }
                }
                "leave" -> {
                    topic(tp, false)?.let { att -= it.name; if (p["unsub"]?.asBoolean == true) it.subs.remove(me) }
                    ctrl(id, 200, "ok", tp)
                }
                else -> ctrl(id, 400, "unknown $k")
            }
        }

        /** set (or sub's set): names, the fnd query, invites and the own want mode. */
        fun set(n: String, s: JsonObject) {
            val t = if (n == "fnd") null else topic(n, true)
            s["desc"]?.asJsonObject?.get("public")?.let {
                when {
                    n == "fnd" -> q = fn(it)
                    n == "me" -> users[me]!!.fn = fn(it) ?: me
                    t?.p2p == null -> t?.fn = fn(it)
                }
            }
            val sb = s["sub"]?.asJsonObject ?: return
            val who = sb["user"]?.asString
            if (t == null) return
            if (who == null) sb["mode"]?.let { t.subs.getOrPut(me) { Sub() }.want = it.asString }
            else if (t.p2p == null && who in users) t.subs.getOrPut(who) { Sub() }
        }

        fun pub(v: String, t: T?) = o("fn" to (users[v]?.fn ?: t?.fn))

        fun get(id: String?, n: String, g: JsonObject) {
            val t = if (n == "fnd") null else topic(n, false)
            for (w in g["what"].asString.split(' ')) when (w) {
                "desc" -> send("meta", o("id" to id, "topic" to n, "ts" to now(), "desc" to
                    if (n == "me") o("public" to pub(me, null))
                    else (t?.subs?.get(me) ?: Sub()).js("public" to pub(n, t), "seq" to (t?.msgs?.size ?: 0), "online" to on(n))))
                "sub" -> {
                    val l = when (n) {
                        "me" -> topics.values.filter { me in it.subs }.map { x ->
                            val v = x.view(me)
                            val s = x.subs[me]!!
                            s.js("topic" to v, "public" to pub(v, x), "seq" to x.msgs.size, "touched" to x.touched, "online" to on(v))
                        }
                        "fnd" -> q.orEmpty().trim().let { q ->
                            users.values.filter {
                                it.id != uid && q.isNotEmpty() && if (':' in q) q in it.tags
                                else it.login.contains(q, true) || it.fn.contains(q, true)
                            }.map { o("user" to it.id, "public" to pub(it.id, null), "online" to on(it.id)) }
                        }
                        else -> t?.subs?.map { (u, s) -> s.js("user" to u, "public" to pub(u, t), "online" to on(u)) }.orEmpty()
                    }
                    send("meta", o("id" to id, "topic" to n, "ts" to now(), "sub" to l.ifEmpty { null }))
                }
                "data" -> {
                    val d = g["data"]?.asJsonObject
                    val b = d?.get("before")?.asInt ?: Int.MAX_VALUE
                    val ms = t?.msgs?.filter { !it.del && it.seq < b }?.takeLast(d?.get("limit")?.asInt ?: 100).orEmpty()
                    ms.forEach { send("data", it.d.deepCopy().apply { addProperty("topic", n) }) }
                    ctrl(id, if (ms.isEmpty()) 204 else 200, if (ms.isEmpty()) "no content" else "ok", n, o("what" to "data", "count" to ms.size))
                }
            }
        }
    }
}

fun main(args: Array<String>) {
    println(TinodeStubServer().start(args.getOrNull(0)?.toInt() ?: 6060))
    Thread.currentThread().join()
}
