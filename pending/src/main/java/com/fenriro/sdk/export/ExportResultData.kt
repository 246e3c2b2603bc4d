package com.fenriro.sdk.export

import com.fenriro.sdk.config.VideoInfo

/**
 * Pairs an export outcome with its VideoInfo. The Result value is untyped here.
 */
data class ExportResultData(
    val result: Result<Any?>,
    val info: VideoInfo
)
