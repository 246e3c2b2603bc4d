/*
 * Turns any object into a stable color through its hashCode, and falls back to white if parsing
 * fails.
 */
package com.fenriro.sdk.editor.model

import android.graphics.Color
import android.util.Log

class StringColorGenerator : IdResolver {
    override fun resolveId(randomizer: Any): Int {
        // Masking keeps the low 24 bits, so a hash of 0x12345678 yields #345678, and negative
        // hashes still give six digits.
        return try {
            // Generate 6-digit hex from the key's hashcode:
            Color.parseColor(String.format("#%06X", randomizer.hashCode() and 0xffffff))
        } catch (e: IllegalArgumentException) {
            Log.w("StringColorGenerator", e)
            Color.WHITE
        }
    }
}
