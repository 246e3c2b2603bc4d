package com.fenriro.sdk.effects.util

fun String.getFileNameWithoutExtension(): String {
    // Uses the first "/" and first ".", e.g. "luts/warm.png" gives "warm". With no ".", substring
    // throws.
    return substring(indexOf("/") + 1, indexOf("."))
}

object FileNameUtils {
    /**
     * The last path segment without its extension, e.g. "https://host/effects/mask.zip" gives
     * "mask".
     */
    fun getFileNameWithoutExtension(path: String): String =
        path.substringAfterLast('/').substringBeforeLast('.')
}
