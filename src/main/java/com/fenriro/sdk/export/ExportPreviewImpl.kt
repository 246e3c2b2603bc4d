/*
 * Builds a single ExportParams from the effect stacks, video ranges, music tracks and video volume
 * it is given, with the GIF file set as the interactive preview parameters.
 */
package com.fenriro.sdk.export

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.timeline.EffectStacks
import java.io.File

/**
 * Makes one export part for the whole timeline: the video and its GIF preview go to [exportDir]
 * under one timestamped name. Resolution and size are resolved later by the export repository.
 */
class ExportPreviewImpl(
    private val exportDir: Uri,
    private val context: Context,
    private val mediaFileNameHelper: MediaFileNameHelper,
) : FrameSplitter {

    override fun splitFrames(
        effectStacks: EffectStacks,
        timelines: VideoRangeList,
        tracks: List<TrackInfo>,
        videoVolume: Float
    ): List<ExportParams> {
        // toFile accepts only file-scheme uris and throws otherwise; mkdirs makes any missing
        // parent folders and leaves an existing directory alone.
        val destDir = exportDir.toFile().apply { mkdirs() }
        // The same base name serves the video and the GIF: the preview file is this name plus
        // .gif, inside destDir.
        val fileName = "export_video-${mediaFileNameHelper.getCurrentTimestamp()}"
        // Debug output is on exactly when the host app is built debuggable.
        val isDebuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        return listOf(
            ExportParams.Builder(
                interactivePreviewParams = GifMaker.Params(File(destDir, "$fileName.gif"))
            )
                .setEffects(effectStacks)
                .setVideoRangeList(timelines)
                .setMusicEffects(tracks)
                .setVolumeVideo(videoVolume)
                .setDestDir(destDir)
                .setFileName(fileName)
                .setDebugEnabled(isDebuggable)
                .build()
        )
    }
}
