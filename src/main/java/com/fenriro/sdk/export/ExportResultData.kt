package com.fenriro.sdk.export

import com.fenriro.sdk.config.VideoInfo

/**
 * Pairs an export outcome with its VideoInfo.
 */
data class ExportResultData(
    val result: Result<ExportedVideo>,
    val info: VideoInfo
)
