/*
 * Exposes static helpers for Java callers. One reads a media file's duration and builds a playback
 * range clamped to it. The other reports whether the license manager is initialised. Dependencies
 * come from the Koin container lazily, with synchronised initialisation, but the readiness check
 * is resolved as soon as the object is first used. Koin must therefore already be started before
 * any call.
 */
package com.fenriro.sdk.effect.index

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.ReadyCheck
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import java.io.IOException

object VideoEditorUtils : KoinComponent {

    private val editorValidatorLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ReadyCheck>()
    }

    private val editorValidator : ReadyCheck
        get() = editorValidatorLazy

    private val videoDataValidatorLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<FileChecker>(named("videoDataValidator"))
    }

    private val imageDataValidatorLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<FileChecker>(named("imageDataValidator"))
    }

    /**
     * Runs once on first access of the object, so a missing ReadyCheck definition makes that
     * access fail; the returned value is discarded.
     */
    init {
        editorValidator.isReady()
    }

    private const val TAG = "VideoEditorUtils"

    @JvmStatic
    fun extractVideoInfo(
        sourceUri: Uri,
        context: Context,
        playFromMs: Long = 0,
        playToMs: Long? = null,
        rotation: Rotation = Rotation.ROTATION_0
    ): VideoRecordRange? {
        try {
            val videoDurationMs = MediaDuration()
                .getDurationMillis(context, sourceUri)

            val movieStartTimeMs = playFromMs.coerceAtLeast(0)
            // A missing or too-large end falls back to the file duration: a duration of 5000 with
            // playToMs 8000 yields 5000. A negative start becomes 0.
            val movieStopTimeMs = (playToMs ?: videoDurationMs).coerceAtMost(videoDurationMs)

            return VideoRecordRange(
                durationMs = videoDurationMs,
                speed = 1F,
                sourceUri = sourceUri,
                playFromMs = movieStartTimeMs,
                playToMs = movieStopTimeMs,
                rotation = rotation,
                type = PickerSource.GALLERY
            )
        } catch (e: IllegalArgumentException) {
            // Both caught failures end in the null return below, so callers must handle an absent
            // range.
            Log.w(TAG, "Cannot select track in MediaExtractor: $sourceUri")
        } catch (e: IOException) {
            Log.w(TAG, "Cannot extract duration of file: $sourceUri")
        }

        return null
    }

    @JvmStatic
    fun isLicenseValid(): Boolean {
        return EditorLicenseManager.isInitialized()
    }
}
