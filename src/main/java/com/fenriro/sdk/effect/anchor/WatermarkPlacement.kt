/*
 * Maps an anchor position, a draw size and a watermark size to the four corners of an axis-aligned
 * rectangle. The corners come as x, y pairs in the order top-left, top-right, bottom-left,
 * bottom-right, with y growing downward. The four corner anchors inset the rectangle by the margin
 * on both axes, even though its default is derived from the width alone. The centre anchor ignores
 * the margin entirely.
 */
package com.fenriro.sdk.effect.anchor

import android.util.Size
import com.fenriro.sdk.core.effect.RenderParams

/**
 * Computes the screen coordinates of the watermark corners for this alignment.
 *
 * @param margin - padding between border of screen and watermark
 */
internal fun AnchorPosition.computePlacement(
    screenSize: Size, waterSize: Size,
    margin: Float = screenSize.width / 20f
): RenderParams {
    return when (this) {
        AnchorPosition.TOP_LEFT -> RenderParams(
            margin,
            margin,
            margin + waterSize.width,
            margin,
            margin,
            margin + waterSize.height,
            margin + waterSize.width,
            margin + waterSize.height
        )

        // Example with screen 1080x1920, watermark 270x68 and default margin 54: x runs from 756
        // to 1026 and y from 54 to 122.
        AnchorPosition.TOP_RIGHT -> RenderParams(
            screenSize.width.toFloat() - waterSize.width - margin,
            margin,
            screenSize.width - margin,
            margin,
            screenSize.width.toFloat() - waterSize.width - margin,
            margin + waterSize.height,
            screenSize.width - margin,
            margin + waterSize.height
        )

        AnchorPosition.BOTTOM_LEFT -> RenderParams(
            margin,
            screenSize.height.toFloat() - waterSize.height - margin,
            margin + waterSize.width,
            screenSize.height.toFloat() - waterSize.height - margin,
            margin,
            screenSize.height - margin,
            margin + waterSize.width,
            screenSize.height - margin
        )

        // With the same sizes, y runs from 1798 to 1866, leaving a 54-pixel gap to the bottom
        // edge.
        AnchorPosition.BOTTOM_RIGHT -> RenderParams(
            screenSize.width.toFloat() - waterSize.width - margin,
            screenSize.height.toFloat() - waterSize.height - margin,
            screenSize.width - margin,
            screenSize.height.toFloat() - waterSize.height - margin,
            screenSize.width.toFloat() - waterSize.width - margin,
            screenSize.height.toFloat() - margin,
            screenSize.width - margin,
            screenSize.height.toFloat() - margin
        )

        // With the same sizes, x runs from 405 to 675 and y from 926 to 994. An odd size
        // difference produces half-pixel coordinates because the division is in floats.
        AnchorPosition.CENTER -> RenderParams(
            (screenSize.width - waterSize.width) / 2f,
            (screenSize.height - waterSize.height) / 2f,
            screenSize.width - (screenSize.width - waterSize.width) / 2f,
            (screenSize.height - waterSize.height) / 2f,
            (screenSize.width - waterSize.width) / 2f,
            screenSize.height - (screenSize.height - waterSize.height) / 2f,
            screenSize.width - (screenSize.width - waterSize.width) / 2f,
            screenSize.height - (screenSize.height - waterSize.height) / 2f
        )
    }
}
