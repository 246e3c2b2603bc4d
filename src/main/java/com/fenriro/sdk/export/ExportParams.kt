/*
 * Describes one export job as an immutable ExportParams value, assembled through a mutable
 * Builder. Callers chain setters on the Builder and then call build(). build() checks that
 * effects, videoRangeList, fileName and destDir were supplied, and throws IllegalArgumentException
 * otherwise. build() always passes AspectRatio(0.0) and Size(0, 0), and fileExt keeps its ".mp4"
 * default, because the Builder has no way to set them.
 */
package com.fenriro.sdk.export

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.OutputResolution.AutoResolution
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.timeline.EffectStacks
import java.io.File
import kotlin.math.max
import kotlin.math.min

data class ExportParams(
    val resolution: OutputResolution,
    val aspectRatio: AspectRatio,
    val effects: EffectStacks,
    val videoRangeList: VideoRangeList,
    val debugEnabled: Boolean,
    val destDir: File,
    val fileExt: String = ".mp4",
    val fileName: String,
    val volumeVideo: Float,

    val musicEffects: List<TrackInfo>,
    val extraAudioFile: Uri,

    val interactivePreviewParams: GifMaker.Params?,
    val size: Size
) {
    /**
     * Because this is a data class, equals and copy cover the private fields too. resolution and
     * interactivePreviewParams have no setters, so they can only be given through this
     * constructor.
     */
    data class Builder(
        private var resolution: OutputResolution = AutoResolution,
        private var debugEnabled: Boolean = false,
        private var effects: EffectStacks? = null,
        private var videoRangeList: VideoRangeList? = null,
        private var fileName: String? = null,
        private var destDir: File? = null,
        private var volumeVideo: Float = 1f,

        private var musicEffects: List<TrackInfo> = listOf(),
        private var extraAudioFile: Uri = Uri.EMPTY,

        private var interactivePreviewParams: GifMaker.Params? = null
    ) {
        fun setVolumeVideo(volume: Float): Builder {
            // Clamps the value into [0, 1]. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            // Volumes set here stay in range, but a volumeVideo passed to the constructor is not
            // clamped.
            this.volumeVideo = min(max(0f, volume), 1f)
            return this
        }

        fun setExtraAudioFile(extraAudioTrack: Uri) = apply {
            this.extraAudioFile = extraAudioTrack
        }

        fun setVideoRangeList(videoRangeList: VideoRangeList) = apply {
            this.videoRangeList = videoRangeList
        }

        fun setEffects(effects: EffectStacks) = apply {
            this.effects = effects
        }

        fun setDestDir(destDir: File) = apply {
            this.destDir = destDir
        }

        fun setFileName(fileName: String) = apply {
            this.fileName = fileName
        }

        fun setMusicEffects(musicEffects: List<TrackInfo>) = apply {
            this.musicEffects = musicEffects
        }

        fun setDebugEnabled(debugEnabled: Boolean) = apply {
            this.debugEnabled = debugEnabled
        }

        /**
         * Named arguments are evaluated in the order written. If several fields are missing, only
         * the first one is reported, checked in this order: effects, videoRangeList, fileName,
         * destDir. The message for a missing videoRangeList calls it 'videoRanges'.
         */
        fun build() = ExportParams(
            resolution = resolution,
            aspectRatio = AspectRatio(0.0),
            effects = effects ?: throw IllegalArgumentException("'effects' must be set!"),
            videoRangeList = videoRangeList
                ?: throw IllegalArgumentException("'videoRanges' must be set!"),
            debugEnabled = debugEnabled,
            fileName = fileName ?: throw IllegalArgumentException("'fileName' must be set!"),
            destDir = destDir ?: throw IllegalArgumentException("'destDir' must be set!"),
            volumeVideo = volumeVideo,

            musicEffects = this@Builder.musicEffects,
            extraAudioFile = extraAudioFile,

            interactivePreviewParams = interactivePreviewParams,
            size = Size(0, 0),
        )
    }
}
