package ru.valnolin.messenger.data.model

// Packets the client sends (Gson omits nulls).

/** Topic description: sent with public.fn, received with seq/read/recv too. */
data class DescPacket(
    val public: Public? = null,
    val seq: Int? = null,
    val read: Int? = null,
    val recv: Int? = null,
    val online: Boolean? = null,
    val acs: Acs? = null
)

/**
 * Only id is required. dev is null unless given, and Gson then omits it.
 */
data class HiPacket(val id: String, val ver: String = "0.22", val ua: String = "Valnolin/1.0", val dev: String? = null)

data class LoginPacket(val id: String, val scheme: String, val secret: String)

data class NotePacket(val topic: String, val what: String, val seq: Int)

/** content: a String or a Drafty map. */
data class PubPacket(
    val id: String,
    val topic: String,
    val noecho: Boolean = false,
    val head: Map<String, String>? = null,
    val content: Any
)

/** id/topic are omitted inside `sub`; desc is a DescPacket, or {public: query} on `fnd`. */
data class SetPacket(
    val id: String? = null,
    val topic: String? = null,
    val desc: Any? = null,
    val sub: SetSub? = null
)

data class SetSub(val user: String? = null, val mode: String? = null)

/**
 * get and set are optional; Gson omits them when null.
 */
data class SubPacket(val id: String, val topic: String, val get: GetPacket? = null, val set: SetPacket? = null)

/** id/topic are omitted inside `sub`. */
data class GetPacket(val id: String? = null, val topic: String? = null, val what: String, val data: GetData? = null)

/**
 * Null limit or before is omitted, leaving the choice to the server.
 */
data class GetData(val limit: Int? = null, val before: Int? = null)

/**
 * Deletes messages by default, and hard is true unless set.
 */
data class DelPacket(val id: String, val topic: String, val what: String = "msg", val delseq: List<DelRange>, val hard: Boolean = true)

/**
 * When hi is null, Gson sends the range with low only.
 */
data class DelRange(val low: Int, val hi: Int? = null)

/**
 * unsub is true unless set.
 */
data class LeavePacket(val id: String, val topic: String, val unsub: Boolean = true)
