package ru.valnolin.messenger.data.model

/**
 * Account packet for creating or updating accounts
 */
data class AccPacket(
    val id: String,
    val user: String? = null,
    val scheme: String = "basic",
    val secret: String,
    val login: Boolean = false,
    val desc: DescPacket? = null,
    val tags: List<String>? = null,
    val cred: List<Credential>? = null
)
