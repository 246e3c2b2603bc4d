/*
 * Stores the chosen CodecProfile in SharedPreferences under its enum name, falling back to the
 * given default. On construction it copies that value into the shared CodecProfile.configuration,
 * which isNotHevcCodec reads.
 */
package com.fenriro.sdk.export

import android.content.SharedPreferences
import com.fenriro.sdk.core.extensions.getPreference
import com.fenriro.sdk.core.extensions.putPreference
import com.fenriro.sdk.core.media2.CodecProfile

class CodecConfigStorage(
    private val sharedPrefs: SharedPreferences,
    private val defaultCodecConfig: CodecProfile,
) {

    var codecConfig: CodecProfile
        get() = sharedPrefs.getPreference(KEY_CODEC_CONFIG, defaultCodecConfig.name)
            .let { CodecProfile.valueOf(it) }
        set(value) {
            // This only writes the preference. CodecProfile.configuration keeps its old value
            // until another instance is constructed.
            sharedPrefs.putPreference(KEY_CODEC_CONFIG, value.name)
        }

    init {
        CodecProfile.configuration = codecConfig
    }

    fun isNotHevcCodec(): Boolean = CodecProfile.configuration != CodecProfile.HEVC

    companion object {
        private const val KEY_CODEC_CONFIG = "KEY_CODEC_CONFIG"
    }
}
