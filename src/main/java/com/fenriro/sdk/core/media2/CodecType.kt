package com.fenriro.sdk.core.media2

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat

/**
 * Video codec settings tried by RecordingParams in declaration order. A null profile or level
 * leaves the choice to the encoder.
 */
enum class CodecType(val mimeType: String, val profile: Int?, val level: Int?) {
    H265_MAIN(MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain, null),
    H264_BASELINE(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileBaseline, null),
    H264_BASELINE_FALLBACK(MediaFormat.MIMETYPE_VIDEO_AVC, null, null),
}
