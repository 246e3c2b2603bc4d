/*
 * Lists the audio sources for one encoding together with an extra audio Uri, and allows at most
 * one microphone source.
 */
package com.fenriro.sdk.core.encoding

import android.net.Uri

data class AudioEncodeData(val sources: List<AudioSource>, val extraAudioSourceUri: Uri) {
    init {
        // Throws IllegalArgumentException when two or more sources are MicSource, so findMicSource
        // finds one match or none.
        require(sources.count { it.isMic() } <= 1)
    }

    fun findMicSource(): AudioSource.MicSource? =
        sources.find(AudioSource::isMic) as? AudioSource.MicSource

    fun isEmpty() = sources.isEmpty()

    companion object {
        @JvmStatic
        fun empty() = AudioEncodeData(emptyList(), Uri.EMPTY)

        @JvmStatic
        fun withExtraUri(extraAudioSourceUri: Uri) =
            AudioEncodeData(listOf(AudioSource.DefaultSource()), extraAudioSourceUri)
    }
}
