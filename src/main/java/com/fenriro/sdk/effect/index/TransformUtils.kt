package com.fenriro.sdk.effect.index

import android.graphics.Matrix
import com.fenriro.sdk.core.effect.RenderParams

/**
 * [RenderParams] defines screen coordinates of bitmap without taking into account transformations
 * like Scaling and Rotating. The extension method allows to modify positioning according to transformations
 * @param x The left position of the bitmap
 * @param y The top position of the bitmap
 * @param width Width of the bitmap
 * @param height Height of the bitmap
 * @param scale Scale applied on bitmap in respect to center of self
 * @param rotation Rotation applied on bitmap in respect to center of self
 * @param transformationMatrix Matrix for the 2D transformation; it is reset before use.
 */
internal fun RenderParams.applyTransform(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    scale: Float,
    rotation: Float,
    transformationMatrix: Matrix
) {
    // Calculate the corner points of the bitmap before transformation and save all the values in one array
    val cornersBeforeTransformation = floatArrayOf(
        x, y,
        x + width, y,
        x, y + height,
        x + width, y + height
    )

    // Reset so transforms from an earlier call on the shared matrix do not build up.
    transformationMatrix.reset()

    // Center of the bitmap, used as the pivot
    val cx = x + width / 2f
    val cy = y + height / 2f

    // Scale is applied before rotation, and both pivot on the center. Example: 100x50 at (0,0)
    // with scale 2 and rotation 0 gives corners (-50,-25) to (150,75).
    transformationMatrix.postScale(scale, scale, cx, cy)

    // Apply rotation around the center point
    transformationMatrix.postRotate(
        rotation,
        cx,
        cy
    )

    // Apply the transformation and calculate the corner points of the bitmap after transformation
    transformationMatrix.mapPoints(cornersBeforeTransformation)

    // Writes the mapped corners in the same top-left, top-right, bottom-left, bottom-right order
    // as the input.
    setValues(
        cornersBeforeTransformation[0],
        cornersBeforeTransformation[1],
        cornersBeforeTransformation[2],
        cornersBeforeTransformation[3],
        cornersBeforeTransformation[4],
        cornersBeforeTransformation[5],
        cornersBeforeTransformation[6],
        cornersBeforeTransformation[7],
    )
}
