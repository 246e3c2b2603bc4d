/*
 * Pairs one video's request parameters with its computed thumbnail layout.
 */
package com.fenriro.sdk.ve.thumbs

internal data class ThumbSingleVideoParams(
    val meta: ThumbCollector.ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta,
    val requestParams: ThumbRequestParams.ThumbVideoRequestParams,
)
