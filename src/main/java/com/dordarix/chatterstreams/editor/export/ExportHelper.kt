/*
 * Builds the single export job that the SDK asks a FrameSplitter for. The effects, video ranges,
 * music tracks and video volume pass unchanged into one ExportParams, and this class sets the
 * destination, file name and preview path.
 */
package com.dordarix.chatterstreams.editor.export

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.export.ExportParams
import com.fenriro.sdk.export.FrameSplitter
import java.io.File

/**
 * The host's export: one video into the export directory, at the resolution that the host's
 * [ResolutionProvider] gives, with a GIF preview beside it.
 */
class ExportHelper(
    private val exportDir: Uri,
    private val resolutionProvider: ResolutionProvider,
    private val mediaFileNameHelper: MediaFileNameHelper
) : FrameSplitter {

    override fun splitFrames(
        effectStacks: EffectStacks,
        timelines: VideoRangeList,
        tracks: List<TrackInfo>,
        videoVolume: Float
    ): List<ExportParams> {
        // exportDir must be a file Uri, because toFile throws for other schemes. mkdirs creates
        // the directory when it is missing.
        val destDir = exportDir.toFile().apply { mkdirs() }
        // The timestamp keeps exports apart. The video and its GIF preview share this base name,
        // such as export_video-<timestamp>.gif.
        val fileName = "export_video-${mediaFileNameHelper.getCurrentTimestamp()}"
        return listOf(
            ExportParams.Builder(
                resolution = resolutionProvider.resolution,
                interactivePreviewParams = GifMaker.Params(File(destDir, "$fileName.gif"))
            )
                .setEffects(effectStacks)
                .setVideoRangeList(timelines)
                .setMusicEffects(tracks)
                .setVolumeVideo(videoVolume)
                .setDestDir(destDir)
                .setFileName(fileName)
                .build()
        )
    }
}
