package com.fenriro.sdk.viewext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.math.min

/**
 * Creates shape mask bitmap from provided params
 * @param width of the bitmap
 * @param height of the bitmap
 * @param coordinates of the shape
 * @param type of the shape
 */
internal fun createShapeMask(
    width: Int,
    height: Int,
    coordinates: ObjectEffectCoordinatesParams,
    type: ObjectEffect.PixelateEffect.ShapeType
) = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8).apply {
    // ALPHA_8 keeps only alpha, so the white paint marks full coverage inside the shape and zero
    // coverage outside it.
    drawShapeMask(
        coordinates,
        type
    )
}

fun Bitmap.drawShapeMask(
    coordinates: ObjectEffectCoordinatesParams,
    type: ObjectEffect.PixelateEffect.ShapeType
) {
    val paint = Paint().apply {
        color = Color.WHITE
    }
    with(Canvas(this)) {
        // Clean mask bitmap with transparent
        drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        when (type) {
            is ObjectEffect.PixelateEffect.ShapeType.Circle -> {
                // The circle is inscribed and centred in the box. For example, a 100x60 box at
                // (10, 20) gives radius 30 centred at (60, 50).
                val radius = min(coordinates.width, coordinates.height) / 2f
                drawCircle(
                    coordinates.x + coordinates.width / 2,
                    coordinates.y + coordinates.height / 2,
                    radius,
                    paint
                )
            }
            is ObjectEffect.PixelateEffect.ShapeType.Square -> {
                // Forcing square width and height
                val fixedSize = min(coordinates.width, coordinates.height)
                // Unlike the circle, the square is anchored at the top-left position rather than
                // centred.
                val (posX, posY) = coordinates.x to coordinates.y
                // These are the right and bottom edges, not sizes. For example, a 100x60 box at
                // (10, 20) gives the rect (10, 20, 70, 80).
                val (width, height) = posX + fixedSize to fixedSize + posY
                drawRect(
                    RectF(posX, posY, width, height),
                    paint
                )
            }
        }
    }
}
