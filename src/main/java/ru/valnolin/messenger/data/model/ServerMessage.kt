package ru.valnolin.messenger.data.model

/** One server frame: exactly one of the packets is present. */
data class ServerMessage(
    val ctrl: CtrlPacket? = null,
    val data: DataPacket? = null,
    val meta: MetaPacket? = null,
    val pres: PresPacket? = null,
    val info: InfoPacket? = null
) {
    /** Which packet this frame carries (no backing field, so Gson ignores it). */
    val type: MsgType
        get() = when {
            // If a frame carried several packets, the first in this order would win, with ctrl
            // first.
            ctrl != null -> MsgType.CTRL
            data != null -> MsgType.DATA
            meta != null -> MsgType.META
            pres != null -> MsgType.PRES
            info != null -> MsgType.INFO
            else -> MsgType.UNKNOWN
        }
}

/**
 * UNKNOWN when none of the five packets was decoded.
 */
enum class MsgType { CTRL, DATA, META, PRES, INFO, UNKNOWN }
