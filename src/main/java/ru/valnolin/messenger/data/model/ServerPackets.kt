package ru.valnolin.messenger.data.model

import com.google.gson.JsonElement

// Packets the server sends (ts are ISO-8601 UTC strings).

data class CtrlPacket(
    val id: String? = null,
    val topic: String? = null,
    val code: Int = 0,
    val text: String? = null,
    val params: CtrlParams? = null
)

/**
 * Each field is present only in the replies that carry it; login and registration read token and
 * user.
 */
data class CtrlParams(
    val url: String? = null,
    val token: String? = null,
    val user: String? = null,
    val topic: String? = null,
    val seq: Int? = null
)

/** A message; content is a string or a Drafty object. */
data class DataPacket(
    val topic: String? = null,
    val from: String? = null,
    val ts: String? = null,
    val seq: Int = 0,
    val head: Map<String, String>? = null,
    val content: JsonElement? = null
)

/**
 * id echoes the request's id; onMessage uses it to resolve the waiting request.
 */
data class MetaPacket(
    val id: String? = null,
    val topic: String? = null,
    val desc: DescPacket? = null,
    val sub: List<MetaSub>? = null,
    val public: Public? = null
)

/** A subscription: `me` lists have topic, member lists and fnd results have user. */
data class MetaSub(
    val user: String? = null,
    val topic: String? = null,
    val public: Public? = null,
    val acs: Acs? = null,
    val read: Int? = null,
    val recv: Int? = null,
    val seq: Int? = null,
    val touched: String? = null,
    val online: Boolean? = null
)

data class Public(val fn: String? = null, val photo: String? = null)

data class PresPacket(val topic: String? = null, val src: String? = null, val what: String? = null, val seq: Int? = null)

/**
 * seq is 0 when the server omits it.
 */
data class InfoPacket(val topic: String? = null, val from: String? = null, val what: String? = null, val seq: Int = 0)
