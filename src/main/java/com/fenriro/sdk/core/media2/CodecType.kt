package com.fenriro.sdk.core.media2

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat

/**
 * Video encoder types in order of preference. A null profile or level is left to the encoder.
 */
enum class CodecType(val mimeType: String, val profile: Int?, val level: Int?) {
    H265_MAIN(MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain, null),
    H264_HIGH(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileHigh, null),
    H264_MAIN(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileMain, null),
    H264_BASELINE(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileBaseline, null),
    H264_BASELINE_FALLBACK(MediaFormat.MIMETYPE_VIDEO_AVC, null, null),
}
