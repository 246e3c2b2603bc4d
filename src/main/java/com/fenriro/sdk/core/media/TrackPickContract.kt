/*
 * Moves track-pick options through a Bundle and reads the chosen TrackData back from the result
 * Intent. createIntent returns the launcher's Intent untouched, so options from toBundle reach the
 * picker only if they are put into that Intent's extras. The picker is expected to return its
 * choice under EXTRA_TRACK_DATA.
 */
package com.fenriro.sdk.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.TrackData

/**
 * Launch track pick activity. Track data will be provided into a callback.
 */
class TrackPickContract : ActivityResultContract<Intent, TrackData?>() {

    /**
     * minDurationMs is in milliseconds, as written under EXTRA_MIN_TRACK_DURATION_MS.
     */
    data class Params(val trackType: EffectType, val lastProvidedTrack: TrackData?, val minDurationMs: Long)

    companion object {
        /**
         * Key of the picked [TrackData] in the result Intent's extras.
         */
        const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"

        fun toBundle(type: EffectType, lastProvidedTrack: TrackData?, minDurationMs: Long): Bundle =
            bundleOf(
                "EXTRA_TRACK_TYPE" to type,
                "EXTRA_LAST_PROVIDED_TRACK" to lastProvidedTrack,
                "EXTRA_MIN_TRACK_DURATION_MS" to minDurationMs
            )

        fun fromBundle(bundle: Bundle): Params {
            // A missing or wrongly typed track type falls back to EffectType.TRACK. A missing last
            // track reads as null, and a missing minimum duration reads as 0.
            val type = bundle.getSerializable("EXTRA_TRACK_TYPE") as? EffectType ?: EffectType.TRACK

            return Params(
                type,
                bundle.getParcelable("EXTRA_LAST_PROVIDED_TRACK"),
                bundle.getLong("EXTRA_MIN_TRACK_DURATION_MS", 0)
            )
        }
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    /**
     * A cancel, a missing Intent, missing extras or no EXTRA_TRACK_DATA entry all give null, so
     * the caller cannot tell a cancel from an empty result.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): TrackData? {
        return if (resultCode != Activity.RESULT_OK || intent == null) {
            null
        } else {
            intent.extras?.let { bundle ->
                bundle.getParcelable<TrackData>(EXTRA_TRACK_DATA)
            }
        }
    }
}
