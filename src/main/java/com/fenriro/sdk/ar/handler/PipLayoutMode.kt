package com.fenriro.sdk.ar.handler

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.toRect
import com.fenriro.sdk.ar.Dimensions
import com.fenriro.sdk.resources.Drawables
import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.camera.domain.AlertGroup
import com.fenriro.sdk.camera.domain.AlertItem
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.pip.params.PiPParam
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData
import com.fenriro.sdk.core.pip.params.RecorderType

/**
 * Defines the layout of two simultaneous video tracks in a composite recording.
 *
 * A PiP (Picture-in-Picture) layout describes how camera and extra tracks are
 * composed on screen and keeps internal state (swap, shape) so the UI can offer interactive
 * controls.
 *
 * Available layouts:
 * - [TopBottom] - two horizontal strips (top / bottom)
 * - [LeftRight] - two vertical strips (left / right)
 * - [Floating] - camera drawn as a floating shape above or below the extra track
 * - [React] - one track fills the frame, the other is a small overlay (circle / rect)
 */
sealed class PipLayoutMode(
        /** Drawable resource for the layout-picker button icon in your UI. */
        @DrawableRes
        private val iconRes: Int,
        @StringRes
        private val stringRes: Int): AlertGroup {

    override fun getIconRes(): Int = iconRes

    override fun getLabelRes(): Int = stringRes

    /**
     * Equality compares only the icon and label resources. Two instances of the same layout are
     * equal even when their swap state, mode or excluded actions differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PipLayoutMode) return false

        if (iconRes != other.iconRes) return false
        if (labelRes != other.labelRes) return false

        return true
    }

    /**
     * Built from the same two fields as equals, so equal layouts always share a hash code.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + labelRes
        return result
    }

    /**
     * Two video strips side by side (left and right halves).
     *
     * @param isCameraAlignLeft `true` -> camera -> left, extra -> right; `false` -> extra -> left, camera -> right.
     * @param excludeActions   Suppress specific swap / align actions.
     */
    class LeftRight(
            isCameraAlignLeft: Boolean = true,
            private val excludeActions: List<PipAction> = emptyList()
    ): PipLayoutMode(iconRes = Drawables.ic_pip_layout_left_right, stringRes = Strings.pip_mode_left_right) {

        private val defaultActions = setOf(
                PipAction.SwapHorizontalAction,
                PipAction.OriginalAction,
                PipAction.CenteredAction
        )

        // switch the sides
        private var isSwappedPipMode = !isCameraAlignLeft
        private var mode: AlertItem = PipAction.CenteredAction

        /**
         * The cell is half the canvas width by half its height. It is centered vertically and
         * placed in the left or right half depending on isEnd. Example: canvas 1080x1920 with a
         * 1920x1080 Centered source gives an image of 1706.67x960 at x = -583.3, y = 480. The mask
         * keeps x 583.3..1123.3 of it.
         */
        private fun computeRect(drawSize: Size, realImageSize: Size, isCentered: Boolean, isEnd: Boolean): PiPParamsSourceDrawData {
            val height = drawSize.height.toFloat()
            val halfWidth = drawSize.width / 2f
            // Always equals drawSize.height / 2, because halfWidth / drawSize.width is 0.5.
            val halfHeight = halfWidth / drawSize.width * drawSize.height

            val finalWidth: Float
            val finalHeight: Float

            // Centered fits a landscape source to the cell height and a portrait source to the
            // cell width. Original does the opposite.
            val fitHorizontal = realImageSize.width >= realImageSize.height && isCentered ||
                    realImageSize.width < realImageSize.height && !isCentered

            if (fitHorizontal) {
                // height is fit
                finalHeight = halfHeight
                finalWidth = finalHeight / realImageSize.height * realImageSize.width
            } else {
                // width is fit
                finalWidth = halfWidth
                finalHeight = finalWidth / realImageSize.width * realImageSize.height
            }

            return PiPParamsSourceDrawData(
                    rect = RectF(0f, 0f, finalWidth, finalHeight).apply {
                                // Centers the image inside its cell, so a negative x means the
                                // image overflows the cell on both sides.
                                this.offset(
                                    isEnd.toInt * halfWidth + (halfWidth - finalWidth) / 2f,
                                    (height - finalHeight) / 2f
                                )
                            }.toRect(),
                    shape = PathShape(Path().apply {
                                // The mask is in image-local coordinates, matching the PathShape
                                // size finalWidth x finalHeight. When the image overflows the
                                // cell, dstX/dstY crop the overflow equally from both sides. When
                                // it is smaller, they are 0 and the mask keeps the whole image.
                                val dstX = (finalWidth - halfWidth).coerceAtLeast(0f) / 2f
                                val dstY = (finalHeight - halfHeight).coerceAtLeast(0f) / 2f
                                addRect(
                                    dstX,
                                    dstY,
                                    halfWidth + dstX,
                                    halfHeight + dstY,
                                    Path.Direction.CW
                                )
                            }, finalWidth, finalHeight)
            )
        }

        /** Toggle a swap action; others switch the centered / original strip mode. */
        override fun addItem(item: AlertItem): AlertGroup {
            // Only SwapHorizontalAction toggles the sides. Every other item, including actions
            // that belong to other layouts, is stored as mode, and anything except CenteredAction
            // gives the Original fit.
            when (item) {
                PipAction.SwapHorizontalAction -> {
                    isSwappedPipMode = !isSwappedPipMode
                }

                else -> {
                    mode = item
                }
            }

            return this
        }

        /** Builds the composition with rects accounting for the current swap state and mode. */
        override fun getSource(): PiPParamsComposition {
            // These lambdas read isSwappedPipMode and mode each time they run. A composition built
            // earlier still reflects later addItem calls. The camera strip always uses the
            // Centered fit; only the extra strip follows mode.
            return PiPParamsComposition(listOf(
                    PiPParam(
                            type = RecorderType.CAMERA,
                            drawData = {canvasSize, realImageSize ->
                                computeRect(canvasSize, realImageSize, isCentered = true, isEnd = isSwappedPipMode)
                            }
                    ),
                    PiPParam(
                            type = RecorderType.EXTRA,
                            drawData = {canvasSize, realImageSize ->
                                computeRect(canvasSize, realImageSize, isCentered = mode == PipAction.CenteredAction, isEnd = !isSwappedPipMode)
                            }
                    )
            ))
        }

        override fun getItems(): Set<AlertItem> {
            // The menu offers the swap plus whichever fit is not active, minus any excluded
            // actions.
            return defaultActions - mode - excludeActions
        }
    }

    /**
     * Two video strips stacked vertically (top and bottom halves).
     *
     * @param isCameraAlignTop `true` -> camera -> top, extra -> bottom; `false` -> extra -> top, camera -> bottom.
     * @param excludeActions   Suppress specific swap / align actions.
     */
    class TopBottom(
            isCameraAlignTop: Boolean = true,
            excludeActions: List<PipAction> = emptyList()
    ): PipLayoutMode(iconRes = Drawables.ic_pip_layout_top_bottom, stringRes = Strings.pip_mode_top_bottom) {

        private val excludeActions = excludeActions
        private val defaultActions = setOf(
                PipAction.SwapVerticalAction,
                PipAction.OriginalAction,
                PipAction.CenteredAction
        )

        // switch the sides
        private var isSwappedPipMode = !isCameraAlignTop
        private var mode: AlertItem = PipAction.CenteredAction

        private fun computeRect(
            drawSize: Size,
            realImageSize: Size,
            isCentered: Boolean,
            isEnd: Boolean
        ): PiPParamsSourceDrawData {
            // The cell is the full canvas width by half its height, stacked top or bottom by
            // isEnd. Example: canvas 1080x1920 with a 720x1280 Centered source fits the width,
            // giving 1080x1920. The mask then keeps y 480..1440 of the image.
            val halfHeight = drawSize.height / 2f
            val width = drawSize.width.toFloat()
            val finalHeight: Float
            val finalWidth: Float

            val fitHorizontal = realImageSize.width >= realImageSize.height && isCentered ||
                    realImageSize.width < realImageSize.height && !isCentered

            // Same fit rule as LeftRight: Centered fits a landscape source to the cell height and
            // a portrait one to the width. Original does the reverse.
            if (fitHorizontal) {
                // height is fit
                finalHeight = halfHeight
                finalWidth = finalHeight / realImageSize.height * realImageSize.width
            } else {
                // width is fit
                finalWidth = width
                finalHeight = finalWidth / realImageSize.width * realImageSize.height
            }

            return PiPParamsSourceDrawData(
                    rect = RectF(0f, 0f, finalWidth, finalHeight).apply {
                                this.offset(
                                    (width - finalWidth) / 2f,
                                    isEnd.toInt * halfHeight + (halfHeight - finalHeight) / 2f
                                )

                            }.toRect(),
                    shape = PathShape(Path().apply {
                                val dstX = (finalWidth - width).coerceAtLeast(0f) / 2f
                                val dstY = (finalHeight - halfHeight).coerceAtLeast(0f) / 2f
                                addRect(
                                    dstX,
                                    dstY,
                                    width + dstX,
                                    halfHeight + dstY,
                                    Path.Direction.CW
                                )
                            }, finalWidth, finalHeight)
            )
        }

        /** Toggle a swap action; others switch the centered / original strip mode. */
        override fun addItem(item: AlertItem): AlertGroup {
            // Only SwapVerticalAction toggles the sides. Any other item becomes mode, and only
            // CenteredAction counts as Centered.
            when (item) {
                PipAction.SwapVerticalAction -> {
                    isSwappedPipMode = !isSwappedPipMode
                }

                else -> {
                    mode = item
                }
            }

            return this
        }

        /** Builds the composition with rects accounting for the current swap state and mode. */
        override fun getSource(): PiPParamsComposition {
            return PiPParamsComposition(listOf(
                    PiPParam(
                            type = RecorderType.CAMERA,
                            drawData = {canvasSize, realImageSize ->
                                computeRect(canvasSize, realImageSize, isCentered = true, isEnd = isSwappedPipMode)
                            }
                    ),
                    PiPParam(
                            type = RecorderType.EXTRA,
                            drawData = {canvasSize, realImageSize ->
                                computeRect(canvasSize, realImageSize, isCentered = mode == PipAction.CenteredAction, isEnd = !isSwappedPipMode)
                            }
                    )
            ))
        }

        override fun getItems(): Set<AlertItem> {
            return defaultActions - mode - excludeActions
        }
    }

    /**
     * Camera video shown as a floating round or rounded-square shape above or below the extra track.
     *
     * Both layers use [PointScaler] to map design-time pixel offsets
     * (defined against [physicalScreenSize]) to the actual canvas size.
     *
     * @param physicalScreenSize Reference screen dimensions the offsets are defined against.
     * @param isCameraAlignTop   `true` -> camera shape at the top; `false` -> camera shape at the bottom.
     * @param excludeActions     Suppress specific swap / shape actions.
     * @param topOffsetPx        Top padding in design-space pixels.
     * @param bottomOffsetPx     Bottom padding in design-space pixels.
     * @param centerOffsetPx     Gap between the camera shape and the extra track in design-space pixels.
     * @param cameraVideoRadiusPx Corner radius of the rectangular camera shape in design-space pixels.
     */
    class Floating(
            context: Context,
            private val physicalScreenSize: Size,
            isCameraAlignTop: Boolean = true,
            private val excludeActions: List<PipAction> = emptyList(),
            private val topOffsetPx: Float = context.resources.getDimension(Dimensions.pip_floating_top_offset),
            private val bottomOffsetPx: Float = context.resources.getDimension(Dimensions.pip_floating_bottom_offset),
            private val centerOffsetPx: Float = context.resources.getDimension(Dimensions.pip_floating_center_offset),
            private val cameraVideoRadiusPx: Float = context.resources.getDimension(Dimensions.pip_floating_camera_radius)
    ): PipLayoutMode(iconRes = Drawables.ic_pip_layout_floating, stringRes = Strings.pip_mode_floating) {

        private val defaultActions = setOf(
                PipAction.SwapVerticalAction,
                PipAction.SquareAction,
                PipAction.RoundAction
        )

        // switch the sides
        private var isSwappedPipMode = !isCameraAlignTop
        private var mode: AlertItem = PipAction.RoundAction

        private fun computeCameraLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            // The return value of scalePoint is discarded, so these values depend on the PointF
            // being updated in place.
            val allowedTopOffsets = PointF(0f, topOffsetPx).also {PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            val allowedBottomOffsets = PointF(0f, bottomOffsetPx).also {PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            val allowedCornerRadius = PointF(cameraVideoRadiusPx, cameraVideoRadiusPx).also {
                PointScaler.scalePoint(physicalScreenSize, it, drawSize)}.x

            // The camera shape is a square whose side is half the canvas width. The image keeps
            // the source aspect, so its height may differ from that side.
            val width = drawSize.width * 0.5f
            val height = width / realImageSize.width * realImageSize.height

            // When swapped, the square sits above the scaled bottom offset. width is used here
            // because the visible square's side is width, not the image height.
            val topOffset = if (isSwappedPipMode) {
                drawSize.height - allowedBottomOffsets.y - width
            } else {
                allowedTopOffsets.y
            }

            val startPos = (drawSize.width - width) / 2

            // A radius equal to the full side makes the rounded square a circle. SquareAction uses
            // the scaled design radius instead.
            val cornerRadius = if (mode == PipAction.RoundAction) width else allowedCornerRadius

            val imageRect = RectF(startPos, topOffset, width + startPos, height + topOffset)
            // shift by half the difference between the rect's width and height
            val mainAxisDiff = imageRect.width() / 2f - imageRect.height() / 2f
            // Example: a 720x1280 source on a 1080-wide canvas gives width 540, height 960 and
            // mainAxisDiff -210. The image moves up 210 so that its central 540-px square starts
            // at topOffset.
            imageRect.offset(0f, mainAxisDiff)

            val cameraShape = Path().apply {
                moveTo(width, height)
                // The vertical span runs from (height - width) / 2 to (height + width) / 2, the
                // width-sized square centered on the image. With 540x960 that is 210..750.
                addRoundRect(0f,
                    height + mainAxisDiff,
                    width,
                    height + mainAxisDiff - width,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW)
            }

            return PiPParamsSourceDrawData(
                    rect = imageRect.toRect(),
                    shape = PathShape(cameraShape, width, height)
            )
        }

        private fun computeExtraLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            val allowedTopOffsets = PointF(0f, topOffsetPx).also {PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            val allowedCenterOffsets = PointF(0f, centerOffsetPx).also{PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            val allowedBottomOffsets = PointF(0f, bottomOffsetPx).also{PointScaler.scalePoint(physicalScreenSize, it, drawSize)}

            val width = drawSize.width * 0.5f
            // A landscape extra track spans the full canvas width, for example 1920x1080 on a
            // 1080-wide canvas gives height 607.5. A portrait one takes all the height left after
            // the camera square and the three offsets.
            val height = if (realImageSize.width >= realImageSize.height) {
                drawSize.width.toFloat() / realImageSize.width * realImageSize.height
            } else {
                drawSize.height - width - allowedTopOffsets.y - allowedBottomOffsets.y - allowedCenterOffsets.y
            }

            // When not swapped, the track starts below the camera square and the center gap. When
            // swapped, it ends above the center gap, the camera square and the bottom offset.
            val topOffset = if (isSwappedPipMode) {
                drawSize.height - allowedBottomOffsets.y - allowedCenterOffsets.y - width - height
            } else {
                width + allowedTopOffsets.y + allowedCenterOffsets.y
            }

            val imageRect = if (realImageSize.width >= realImageSize.height) {
                RectF(0f, topOffset, drawSize.width.toFloat(), height + topOffset)
            } else {
                // A portrait track keeps its aspect at the computed height and is centered
                // horizontally.
                val landscapeWidth = height / realImageSize.height * realImageSize.width
                val startingOffset = (drawSize.width - landscapeWidth) / 2
                RectF(
                    startingOffset,
                    topOffset,
                    landscapeWidth + startingOffset,
                    height + topOffset
                )
            }

            return PiPParamsSourceDrawData(
                    rect = imageRect.toRect(),
                    shape = null
            )
        }

        /** Toggle a swap action; others set the camera shape (round / square). */
        override fun addItem(item: AlertItem): AlertGroup {
            // Only SwapVerticalAction toggles the sides. Any other item, not just Round or Square,
            // is stored as the shape.
            when (item) {
                PipAction.SwapVerticalAction -> {
                    isSwappedPipMode = !isSwappedPipMode
                }

                else -> {
                    mode = item
                }
            }

            return this
        }

        /** Builds a two-layer composition: camera shape and extra track. */
        override fun getSource(): PiPParamsComposition {
            return PiPParamsComposition(listOf(
                    PiPParam(
                            type = RecorderType.CAMERA,
                            drawData = { canvasSize, realImageSize ->
                                computeCameraLayer(canvasSize, realImageSize)
                            }
                    ),
                    PiPParam(
                            type = RecorderType.EXTRA,
                            drawData = { canvasSize, realImageSize ->
                                computeExtraLayer(canvasSize, realImageSize)
                            }
                    )
            ))
        }

        override fun getItems(): Set<AlertItem> {
            return defaultActions - mode - excludeActions
        }

        companion object {}
    }

    /**
     * One track fills the frame, the other is drawn on top of it as a small shape (circle / rect).
     *
     * @param isCameraMain   `true` -> camera fills the frame, extra is the overlay;
     *                       `false` -> extra fills the frame, camera is the overlay.
     * @param excludeActions Suppress specific mode / swap actions.
     * @param physicalScreenSize Reference screen size for design-pixel -> canvas-pixel scaling.
     * @param topOffsetPx    Top padding of the overlay in design-space pixels.
     * @param startOffsetPx  Horizontal inset of the overlay in design-space pixels.
     * @param videoRadiusPx  Corner radius of the rectangular mode.
     */
    class React(
            context: Context,
            isCameraMain: Boolean = true,
            private val excludeActions: List<PipAction> = emptyList(),
            private val physicalScreenSize: Size,
            topOffsetPx: Float = context.resources.getDimension(Dimensions.pip_react_top_offset),
            startOffsetPx: Float = context.resources.getDimension(Dimensions.pip_react_start_offset),
            videoRadiusPx: Float = context.resources.getDimension(Dimensions.pip_react_video_radius)
    ): PipLayoutMode(iconRes = Drawables.ic_pip_layout_react, stringRes = Strings.pip_mode_react) {

        private val topOffsetPx = topOffsetPx
        private val startOffsetPx = startOffsetPx
        private val videoRadiusPx = videoRadiusPx

        private val defaultActions = setOf(
                PipAction.SwapVerticalAction,
                PipAction.SquareAction,
                PipAction.RoundAction,
                PipAction.CenteredAction,
                PipAction.OriginalAction
        )

        // switch the sides
        private var isSwappedPipMode = !isCameraMain
        private var mode: AlertItem = PipAction.RoundAction
        private var viewport: AlertItem = PipAction.CenteredAction

        private fun computeMainLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            val height = drawSize.height.toFloat()
            val width = drawSize.width.toFloat()

            val finalWidth: Float
            val finalHeight: Float

            // CenteredAction fits a landscape source to the full canvas height and a portrait one
            // to the width. OriginalAction does the reverse. Any overflow is cropped evenly by the
            // mask below.
            val fitHeight = realImageSize.width >= realImageSize.height && viewport == PipAction.CenteredAction ||
                    realImageSize.width < realImageSize.height && viewport == PipAction.OriginalAction

            if (fitHeight) {
                // height is fit
                finalHeight = height
                finalWidth = finalHeight / realImageSize.height * realImageSize.width
            } else {
                // width is fit
                finalWidth = width
                finalHeight = finalWidth / realImageSize.width * realImageSize.height
            }

            return PiPParamsSourceDrawData(
                rect = RectF(0f, 0f, finalWidth, finalHeight).apply {
                    offset((width - finalWidth) / 2f, (height - finalHeight) / 2f)
                }.toRect(),
                shape = PathShape(Path().apply {
                    val dstX = (finalWidth - width).coerceAtLeast(0f) / 2f
                    val dstY = (finalHeight - height).coerceAtLeast(0f) / 2f
                    addRect(
                        dstX,
                        dstY,
                        width + dstX,
                        height + dstY,
                        Path.Direction.CW
                    )
                }, finalWidth, finalHeight)
            )
        }

        private fun computeRoundPipLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            // The shorter side of the overlay is 40% of the canvas width, and the longer side
            // follows the source aspect. Example: canvas 1080 wide with a 1920x1080 source gives
            // 768x432.
            val shapeSize = drawSize.width * 0.4f

            val pipWidth: Float
            val pipHeight: Float

            if (realImageSize.width >= realImageSize.height) {
                pipHeight = shapeSize
                pipWidth = pipHeight / realImageSize.height * realImageSize.width
            } else {
                pipWidth = shapeSize
                pipHeight = pipWidth / realImageSize.width * realImageSize.height
            }

            // inset that crops the longer side to a centered square
            val dstX: Float
            val dstY: Float
            // These insets crop the longer side to a centered square. 768x432 gives dstX 168.
            if (pipWidth >= pipHeight) {
                dstX = pipWidth / 2f - pipHeight / 2f
                dstY = 0f
            } else {
                dstY = pipHeight / 2f - pipWidth / 2f
                dstX = 0f
            }

            val imageRect = RectF(0f, 0f, pipWidth, pipHeight)
            // The horizontal origin is the left edge of an area with the physical screen's aspect
            // at canvas height, centered on the canvas. A 1080x1920 canvas with a 1080x1920 screen
            // gives 0, and a 1440x1920 canvas gives 180. Subtracting dstX puts the circle, not the
            // image, at the scaled offset.
            val offsets = PointF(startOffsetPx, topOffsetPx).also {PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            // start from the left edge of the screen-proportioned area centered on the canvas
            imageRect.offset(
                drawSize.width / 2f -
                        drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f +
                        offsets.x - dstX,
                offsets.y - dstY
            )

            val path = Path().apply {
                // The radius is at least the square side, so the mask becomes a circle.
                addRoundRect(
                    dstX,
                    dstY,
                    pipWidth - dstX,
                    pipHeight - dstY,
                    pipHeight,
                    pipHeight,
                    Path.Direction.CW
                )
            }

            return PiPParamsSourceDrawData(
                    rect = imageRect.toRect(),
                    shape = PathShape(path, pipWidth, pipHeight)
            )
        }

        private fun computeSquarePipLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            val cornerRadius = PointF(videoRadiusPx, videoRadiusPx).also {
                PointScaler.scalePoint(physicalScreenSize, it, drawSize)
            }

            // The overlay must fit inside a box of 40% of the canvas width by 30% of its height.
            // On 1080x1920 that box is 432x576.
            var pipWidth = drawSize.width * 0.4f
            var pipHeight = drawSize.height * 0.3f
            val radius: Float

            if (realImageSize.width.toDouble() / realImageSize.height >= pipWidth / pipHeight) {
                // width is fit
                pipHeight = pipWidth / realImageSize.width * realImageSize.height
                // The x component of the scaled radius is used when the width is fit, and the y
                // component when the height is fit.
                radius = cornerRadius.x
            } else {
                // height is fit
                pipWidth = pipHeight / realImageSize.height * realImageSize.width
                radius = cornerRadius.y
            }

            val imageRect = RectF(0f, 0f, pipWidth, pipHeight)
            val offsets = PointF(startOffsetPx, topOffsetPx).also {PointScaler.scalePoint(physicalScreenSize, it, drawSize)}
            // start from the left edge of the screen-proportioned area centered on the canvas
            imageRect.offset(
                drawSize.width / 2f -
                        drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f +
                        offsets.x,
                offsets.y
            )

            val path = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    pipWidth,
                    pipHeight,
                    radius,
                    radius,
                    Path.Direction.CW
                )
            }

            return PiPParamsSourceDrawData(
                    rect = imageRect.toRect(),
                    shape = PathShape(path, pipWidth, pipHeight)
            )
        }

        private fun computePipLayer(drawSize: Size, realImageSize: Size): PiPParamsSourceDrawData {
            // Throws when mode holds anything other than Round or Square. addItem stores any
            // unrecognized item there, so this throws when the overlay is computed.
            return when (mode) {
                PipAction.RoundAction -> computeRoundPipLayer(drawSize, realImageSize)
                PipAction.SquareAction -> computeSquarePipLayer(drawSize, realImageSize)
                else -> throw IllegalArgumentException("Not supported mode")
            }
        }

        /** Toggle a swap action; others change the overlay shape or the full-frame viewport. */
        override fun addItem(item: AlertItem): AlertGroup {
            when (item) {
                PipAction.SwapVerticalAction -> {
                    isSwappedPipMode = !isSwappedPipMode
                }

                // Centered and Original change only the full-frame viewport and leave the overlay
                // shape unchanged.
                PipAction.CenteredAction, PipAction.OriginalAction -> {
                    viewport = item
                }

                else -> {
                    mode = item
                }
            }

            return this
        }

        /** Builds the composition: the main track fills the frame, the other one is drawn as an overlay. */
        override fun getSource(): PiPParamsComposition {
            // Swapping exchanges which track fills the frame and which becomes the overlay. The
            // first entry is always the full-frame layer.
            val (firstTrackType, secondTrackType) = if (isSwappedPipMode) {
                RecorderType.EXTRA to RecorderType.CAMERA

            } else {
                RecorderType.CAMERA to RecorderType.EXTRA
            }

            return PiPParamsComposition(listOf(
                    PiPParam(
                            type = firstTrackType,
                            drawData = { canvasSize: Size, realImageSize: Size ->
                                computeMainLayer(canvasSize, realImageSize)
                            }
                    ),

                    PiPParam(
                            type = secondTrackType,
                            drawData = { canvasSize: Size, realImageSize: Size ->
                                computePipLayer(canvasSize, realImageSize)

                            }
                    )
            ))
        }

        override fun getItems(): Set<AlertItem> {
            // Both the active shape and the active viewport are hidden from the menu.
            return defaultActions - mode - viewport - excludeActions
        }

        companion object {}
    }
}
