package com.fenriro.sdk.export

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.editor.info.VideoRangeList

/**
 * @param videoRanges Video clips to export
 * @param effects Video effects to export
 * @param musicEffects Audio tracks to export
 * @param videoVolume Volume adjustment for original video
 * @param coverUri Cover frame image to export (default: empty).
 * @param coverFrameSize Cover frame image width and height in pixels.
 * @param aspect Aspect ratio of exported video
 * @param videoResolution Desired resolution of the exported video.
 * @param additionalExportData Extra data carried along with the export task
 */
data class ExportTaskParams constructor(
    val videoRanges: VideoRangeList,

    val effects: EffectStacks,

    val musicEffects: List<TrackInfo>,

    val videoVolume: Float,

    var coverUri: Uri = Uri.EMPTY,

    // width and height in pixels
    val coverFrameSize: Size,

    val aspect: AspectRatio,

    val videoResolution: OutputResolution.ResolutionPreset? = null,

    var additionalExportData: Parcelable? = null
)
