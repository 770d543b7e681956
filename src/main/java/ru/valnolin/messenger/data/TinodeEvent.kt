/*
 * Wraps each of five packet types in its own subtype, so a consumer can handle events with an
 * exhaustive when over TinodeEvent; each subtype carries exactly one packet in data.
 */
package ru.valnolin.messenger.data

import ru.valnolin.messenger.data.model.CtrlPacket
import ru.valnolin.messenger.data.model.DataPacket
import ru.valnolin.messenger.data.model.InfoPacket
import ru.valnolin.messenger.data.model.MetaPacket
import ru.valnolin.messenger.data.model.PresPacket

// ── События (sealed class) ───────────────────────────────────────────────────

sealed class TinodeEvent {
    data class NewMessage(val data: DataPacket) : TinodeEvent()
    data class Meta(val data: MetaPacket) : TinodeEvent()
    data class Presence(val data: PresPacket) : TinodeEvent()
    data class Info(val data: InfoPacket) : TinodeEvent()
    data class Control(val data: CtrlPacket) : TinodeEvent()
}
