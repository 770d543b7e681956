package ru.valnolin.messenger.util

/** Keeps the digits and a leading "+": "+7 (900) 123-45-67" -> "+79001234567". */
fun cleanPhoneNumber(raw: String): String =
    (if (raw.trimStart().startsWith("+")) "+" else "") + raw.filter { it.isDigit() }
