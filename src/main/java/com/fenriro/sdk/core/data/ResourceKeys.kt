/*
 * Builds string keys by prefixing a name with its kind and a colon, so fxKey("blur") gives
 * "fx:blur".
 */
package com.fenriro.sdk.core.data

object ResourceKeys {

    fun fxKey(name: String) = "fx:$name"

    fun colorKey(name: String) = "color:$name"

    fun maskKey(name: String) = "mask:$name"

    fun stickerKey(name: String) = "sticker:$name"

    fun textKey(name: String) = "text:$name"

    fun timeKey(name: String) = "time:$name"

    fun transitionKey(name: String) = "transition:$name"
}
