package ru.valnolin.messenger.data

// Форматирует байт как две шестнадцатеричные цифры
internal val HexByteFormatter: (Byte) -> CharSequence = { b -> "%02x".format(b) }
