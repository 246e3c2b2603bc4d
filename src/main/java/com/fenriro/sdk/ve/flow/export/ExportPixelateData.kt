/*
 * Holds one pixelate region for export: its id, shape type, start and end times in µs, and its
 * position relative to the frame.
 */
package com.fenriro.sdk.ve.flow.export

internal data class ExportPixelateData(
    val id: String,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val params: CoordinateParams
) {
    data class CoordinateParams(
        val x: Float = 0f,
        val y: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val radius: Float = 0f
    )
}
