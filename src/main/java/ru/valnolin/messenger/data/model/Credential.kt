package ru.valnolin.messenger.data.model

/**
 * Credential for authentication
 */
data class Credential(
    val meth: String,
    val val_str: String? = null,
    val done: Boolean = false
)
