/*
 * Turns an ExportPixelateData into a JSONObject with its coordinates nested under params.
 * buildPixelateJson collects these objects into the exported JSON array.
 */
package com.fenriro.sdk.ve.flow.export

import org.json.JSONObject

internal object ExportPixelateSerializer {

    /**
     * Keys match the CoordinateParams field names, with x, y and radius as percentages and width
     * and height in frame units.
     */
    private fun serializeCoordinates(params: ExportPixelateData.CoordinateParams): JSONObject {
        return JSONObject(
            mapOf(
                "x" to params.x,
                "y" to params.y,
                "width" to params.width,
                "height" to params.height,
                "radius" to params.radius
            )
        )
    }

    fun serialize(data: ExportPixelateData): JSONObject {
        return JSONObject(
            mapOf(
                "id" to data.id,
                "type" to data.type,
                "startTime" to data.startTime,
                "endTime" to data.endTime,
                "params" to serializeCoordinates(data.params)
            )
        )
    }
}
