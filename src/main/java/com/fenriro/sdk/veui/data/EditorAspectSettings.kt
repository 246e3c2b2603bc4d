/*
 * Defines the editor's aspect choices, each pairing an icon and a label resource with an
 * AspectRatio stored as width divided by height. The four fixed ratios are singletons. Free and
 * Original are classes whose ratio starts from an injected AspectRatioProvider and can be replaced
 * later: Free through setAspect, and Original from video metadata through setVideoRanges. Both
 * resolve their dependencies through Koin while being constructed, so Koin must already be set up.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.VideoMetadataReader
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Each aspect passes its word as textRes (0 would leave the item without a label).
 */
@Keep
sealed class EditorAspectSettings private constructor(
    override val iconRes: Int,
    override val textRes: Int = 0
) : AspectSettings {

    @Keep
    object _16_9 : EditorAspectSettings(DrawableIds.ic_aspect_16_9, StringIds.trimmer_aspect_16_9) {
        override val aspectRatio: AspectRatio = AspectRatio(16.0 / 9.0)
    }

    @Keep
    object _9_16 : EditorAspectSettings(DrawableIds.ic_aspect_9_16, StringIds.trimmer_aspect_9_16) {
        /**
         * 9.0 / 16.0 = 0.5625; a value below 1 is a portrait frame.
         */
        override val aspectRatio: AspectRatio = AspectRatio(9.0 / 16.0)
    }

    @Keep
    object _4_3 : EditorAspectSettings(DrawableIds.ic_aspect_4_3, StringIds.trimmer_aspect_4_3) {
        override val aspectRatio: AspectRatio = AspectRatio(4.0 / 3.0)
    }

    @Keep
    object _4_5 : EditorAspectSettings(DrawableIds.ic_aspect_4_5, StringIds.trimmer_aspect_4_5) {
        override val aspectRatio: AspectRatio = AspectRatio(4.0 / 5.0)
    }

    @Keep
    class Free() : EditorAspectSettings(DrawableIds.ic_aspects_free, StringIds.trimmer_aspect_free), KoinComponent {

        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()

        /**
         * The initializer runs during construction, so the lazily injected provider is resolved
         * right away.
         */
        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        /**
         * The primary constructor runs first and calls provide(); the given ratio then overwrites
         * that default.
         */
        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        fun setAspect(aspectRatio: AspectRatio) {
            this.aspectRatio = aspectRatio
        }
    }

    @Keep
    class Original() : EditorAspectSettings(DrawableIds.ic_aspect_original, StringIds.trimmer_aspect_original), KoinComponent {

        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()
        private val appContext by inject<Context>()

        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
            // assuming that first range has the same aspect ratio as others
            val uri = videoRanges.firstOrNull()?.sourceUri ?: Uri.EMPTY
            // If create returns null, the method returns early and the previous ratio stays. use
            // closes the reader after the size is read.
            val videoSize: Pair<Int?, Int?> = VideoMetadataReader
                .create(appContext, uri)
                ?.use { metadataReader ->
                    val rotation = metadataReader.rotation
                    // A rotation of 90 or 270 swaps width and height to match the displayed frame.
                    // For example, a 1920x1080 stream at rotation 90 yields 1080 / 1920 = 0.5625.
                    if (rotation == 90 || rotation == 270) {
                        metadataReader.height to metadataReader.width
                    } else {
                        metadataReader.width to metadataReader.height
                    }
                }
                ?: return

            // A zero height gives Infinity, or NaN when both sides are zero; the check below skips
            // these values.
            val ratio = videoSize.first!!.toDouble() / videoSize.second!!.toDouble()
            // ignore illegal values
            if (!ratio.isInfinite() && !ratio.isNaN()) {
                aspectRatio = AspectRatio(ratio)
            }
        }
    }
}
