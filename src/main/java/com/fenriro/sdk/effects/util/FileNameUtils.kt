package com.fenriro.sdk.effects.util

fun String.getFileNameWithoutExtension(): String {
    // Uses the first "/" and first ".", e.g. "luts/warm.png" gives "warm". With no ".", substring
    // throws.
    return substring(indexOf("/") + 1, indexOf("."))
}
