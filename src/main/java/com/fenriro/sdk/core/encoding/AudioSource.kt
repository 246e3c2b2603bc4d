/*
 * Models an audio input as either a microphone with an echo-canceler flag or a default source.
 */
package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import java.util.UUID

sealed class AudioSource {
    /**
     * Each instance gets a fresh random id, which MicSource equality ignores.
     */
    val uuid = ParcelUuid(UUID.randomUUID())
    fun isMic(): Boolean = this is MicSource

    data class MicSource(val enableEchoCanceler: Boolean) : AudioSource() {
        override fun toString(): String = "Mic(enableEchoCanceler=$enableEchoCanceler)"
    }

    class DefaultSource : AudioSource()
}
