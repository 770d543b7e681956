package ru.valnolin.messenger.data.model

/**
 * Access control settings
 */
data class Acs(
    val want: String? = null,
    val given: String? = null,
    val mode: String? = null
)
