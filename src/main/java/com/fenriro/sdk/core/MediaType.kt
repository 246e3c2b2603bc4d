package com.fenriro.sdk.core

import com.fenriro.sdk.core.extensions.getExtensionFromMimeType2
import java.io.File
import java.util.Locale

enum class MediaType(val supportedFormats : Set<String>) {
    VIDEO(setOf("mp4", "mov")),
    PICTURE(setOf("jpg", "gif", "heic", "raf", "nef", "cr2", "jpeg", "png", "bmp")),
    AUDIO(setOf("mp3", "aac", "wav", "ogg", "m4a", "flac")),
    UNKNOWN(setOf());

    companion object {
        @JvmStatic
        fun findType(fileName: String): MediaType {
            // Only the text after the last dot is matched, lowercased with a fixed locale so
            // "CLIP.MP4" gives VIDEO on any device locale. A name without a dot yields UNKNOWN.
            val extension = File(fileName).extension.lowercase(Locale.ENGLISH)
            return when {
                extension in VIDEO.supportedFormats -> VIDEO
                extension in PICTURE.supportedFormats -> PICTURE
                extension in AUDIO.supportedFormats -> AUDIO
                else -> UNKNOWN
            }
        }

        @JvmStatic
        fun findTypeByMimeType(mimeType: String): MediaType {
            // Same lookup as findType, keyed by the extension mapped from the MIME type. Types
            // outside the sets give UNKNOWN.
            val extension = getExtensionFromMimeType2(mimeType)
            return when {
                extension in VIDEO.supportedFormats -> VIDEO
                extension in PICTURE.supportedFormats -> PICTURE
                extension in AUDIO.supportedFormats -> AUDIO
                else -> UNKNOWN
            }
        }
    }
}
