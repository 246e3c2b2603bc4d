/*
 * Builds a movable, resizable overlay from a content frame and a resize icon on its border. The
 * frame's foreground is a circle or square selection drawable. Touches on the view feed the pinch,
 * scale and move trackers. Touches on the icon go through a TouchGestureListener whose repeated
 * move reports drive PinchScaleListener. Every resize passes through updateSize, which sets the
 * frame to the initial size times a scale. onMeasure then places the icon and sizes the whole
 * view, and dispatchDraw applies that icon position.
 */
package com.fenriro.sdk.veui.ui.widget.touch

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.veui.ui.widget.gesture.MoveTracker
import com.fenriro.sdk.veui.ui.widget.gesture.ScaleTracker
import com.fenriro.sdk.veui.ui.widget.gesture.TouchTracker
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

@SuppressLint("ViewConstructor")
class PixelateEffectView : FrameLayout {
    /**
     * Selects both the foreground drawable of the content frame and the way onMeasure places the
     * icon.
     */
    sealed class BorderType {
        object Circle : BorderType()
        object Square : BorderType()
    }

    /**
     * onActivated fires at most once per gesture, after a move or resize. onDeactivated fires when
     * the trackers and the icon are all idle again. onResized fires after every size or position
     * change, and onPinch is forwarded from the pinch tracker.
     */
    interface ActionCallback {
        fun onActivated()

        fun onDeactivated()

        fun onPinch()

        fun onResized()
    }

    /**
     * Read only while the constructor runs and recycled at its end, so setPointerParams has to run
     * before that.
     */
    private val typedArray: TypedArray
    private val contentLayout: FrameLayout
    private val pointerIcon: View
    private val pinchDetector: TouchTracker
    private val iconScaleDetector: ScaleTracker
    private val moveDetector: MoveTracker
    private val pointerTouchListener: TouchGestureListener
    /**
     * Base size for every scale: content width and height are this size times a scale, not the
     * current size times it.
     */
    private val initialLayoutParams: ViewGroup.LayoutParams
    /**
     * 45 degrees, the angle at which the circle border carries the icon.
     */
    private val angleRad = (Math.PI / 4)
    private val borderType: BorderType
    private val config: ActionConfig
    /**
     * Scale in effect when the current gesture began; gesture factors multiply it. It takes
     * currentScale on release or on a setScaleX or setScaleY call.
     */
    private var baseScale = 1f
    private var currentScale = 1f
    /**
     * Last gesture factor that was applied; applyScale ignores changes of 0.005 or less from it.
     */
    private var lastScale = 1f

    /**
     * Set by any move or resize; activation requires it, and deactivation clears it.
     */
    private var resized = false
    /**
     * Top-left of the icon inside this view, computed in onMeasure and applied in dispatchDraw.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var active = false
    var actionCallback: ActionCallback? = null

    constructor(
        context: Context,
        borderType: BorderType,
        initialLayoutParams: ViewGroup.LayoutParams,
        config: ActionConfig = ActionConfig(),
        attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super( context, attrs, defStyleAttr ) {
        this.typedArray = context.obtainStyledAttributes( attrs, StyleableAttrs.PixelateEffectView )
        this.borderType = borderType
        this.config = config
        this.initialLayoutParams = initialLayoutParams

        // Sized to the initial params, so the first layout matches a scale of 1.
        contentLayout = FrameLayout( context ).apply {
            layoutParams = initialLayoutParams
            foreground = ContextCompat.getDrawable(
                context,
                when(borderType) {
                    BorderType.Circle -> DrawableIds.bg_selectable_pixelate_circle
                    BorderType.Square -> DrawableIds.bg_selectable_pixelate_square
                }
            )
        }

        pinchDetector = TouchTracker(
            object : TouchTracker.TouchListener {
                override fun onPinch() {
                    actionCallback?.onPinch()
                }
            }
        )

        iconScaleDetector = ScaleTracker( object : ScaleTracker.ScaleListener {
            override fun onScale(scale: Float) {
                applyScale(scale)
            }

            override fun onRelease() {
                baseScale = currentScale
            }
        })

        // Treats x and y as a displacement in this view's own coordinates. It maps that through
        // the view's matrix into parent coordinates before adding it to the position.
        moveDetector = MoveTracker( object : MoveTracker.MoveListener {
            override fun onMove(x: Float, y: Float, rawX: Float, rawY: Float) {
                val vector = floatArrayOf( x, y )
                matrix.mapVectors( vector )
                this@PixelateEffectView.x += vector[0]
                this@PixelateEffectView.y += vector[1]
                resized = true
                actionCallback?.onResized()
            }
        })
        // Handles touches on the icon only; its callbacks turn a drag from the press point into a
        // scale.
        pointerTouchListener = TouchGestureListener(
            PinchScaleListener()
        )
        // Built before typedArray is recycled because setPointerParams reads the icon attribute
        // from it. The listener is attached only when scaling by icon is enabled.
        pointerIcon = ImageView( context ).apply {
            setPointerParams( this )
            if( config.scaleByIconEnabled ) {
                setOnTouchListener(
                    pointerTouchListener
                )
            }
        }

        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Content is added first, so the icon draws above it.
        addView( contentLayout )
        addView( pointerIcon )
        typedArray.recycle()
    }

    /**
     * Changes the content size without touching initialLayoutParams, so the next scale still
     * starts from the initial size.
     */
    fun setContentLayoutParams( params: ViewGroup.LayoutParams ) {
        contentLayout.layoutParams = params
    }

    /**
     * The icon is positioned here, just before children draw, from the offsets onMeasure stored.
     */
    override fun dispatchDraw(canvas: Canvas) {
        pointerIcon.x = offsetX
        pointerIcon.y = offsetY
        super.dispatchDraw( canvas )
    }

    /**
     * Updates the activation state before children or onTouchEvent see the event. It deactivates
     * once every tracker is idle and the icon is not pressed. It activates only while some gesture
     * runs and a move or resize has happened.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if( !pinchDetector.isTracking() &&
            !iconScaleDetector.isTracking() &&
            !moveDetector.isTracking() &&
            !pointerTouchListener.isPressed
        ) {
            if( active ) {
                resized = false
                active = false
                actionCallback?.onDeactivated()
            }
        } else {
            if( !active && resized ) {
                active = true
                actionCallback?.onActivated()
            }
        }
        return super.dispatchTouchEvent( ev )
    }

    /**
     * Returns the layout param, which can be a negative constant such as WRAP_CONTENT rather than
     * a pixel size.
     */
    fun getContentHeight() : Int {
        return contentLayout.layoutParams.height
    }

    fun getContentWidth() : Int {
        return contentLayout.layoutParams.width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val (contentWidth, contentHeight) = Pair(
            contentLayout.measuredWidth,
            contentLayout.measuredHeight
        )
        val (iconWidth, iconHeight) = Pair(
            pointerIcon.measuredWidth,
            pointerIcon.measuredHeight
        )

        // Integer halves, so an odd width such as 201 gives a center of 100.
        val (centerX, centerY) = Pair(
            (contentWidth / 2),
            (contentHeight / 2)
        )

        var totalHeight = 0
        var totalWidth = 0
        var iconCenterX = 0f
        var iconCenterY = 0f

        when( borderType ) {
            BorderType.Circle -> {
                // The icon sits on the border at 45 degrees from the center
                val radius = ( max( contentWidth, contentHeight ) / 2 ).toDouble()
                // Content 200x100 gives radius 100 and an icon center near (170.7, 120.7). With a
                // 40px icon the view becomes max(200, 172+40)=212 wide and max(100, 122+40)=162
                // high.
                iconCenterX = centerX + ( cos( angleRad ) * radius ).toFloat()
                iconCenterY = centerY + ( sin( angleRad ) * radius ).toFloat()
                totalWidth = max(
                    contentWidth,
                    ( iconCenterX + 1 ).roundToInt() + iconWidth )
                totalHeight = max(
                    contentHeight,
                    ( iconCenterY + 1 ).roundToInt() + iconHeight
                )

            }
            // The icon is centered on the bottom-right corner, and the view grows by one full icon
            // size each way.
            BorderType.Square -> {
                iconCenterX = contentWidth.toFloat()
                iconCenterY = contentHeight.toFloat()
                totalWidth = contentWidth + iconWidth
                totalHeight = contentHeight + iconHeight
            }
        }

        // Converts the icon center to its top-left, clamped at 0 so it never starts left of or
        // above the view; iconWidth / 2 is integer division.
        offsetX = ( iconCenterX - iconWidth / 2 ).coerceAtLeast( 0f )
        offsetY = ( iconCenterY - iconHeight / 2 ).coerceAtLeast( 0f )
        setMeasuredDimension( totalWidth, totalHeight )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if( config.clickEnabled ) {
            pinchDetector.track( event )
        }
        if( config.scaleByPinchEnabled ) {
            iconScaleDetector.track( event )
        }
        if( !pinchDetector.isTracking() &&
            !iconScaleDetector.isTracking() &&
            !moveDetector.isTracking() &&
            !pointerTouchListener.isPressed
        ) {
            if( active ) {
                resized = false
                active = false
                actionCallback?.onDeactivated()
            }
        } else {
            if( !active && resized ) {
                active = true
                actionCallback?.onActivated()
            }
        }
        if( iconScaleDetector.isTracking() ) {
            return true
        }
        if( config.moveEnabled ) {
            moveDetector.track( event )
        }
        if( !pinchDetector.isTracking() &&
            !iconScaleDetector.isTracking() &&
            !moveDetector.isTracking() &&
            !pointerTouchListener.isPressed
        ) {
            if( active ) {
                resized = false
                active = false
                actionCallback?.onDeactivated()
            }
        } else {
            if( !active && resized ) {
                active = true
                actionCallback?.onActivated()
            }
        }
        return true
    }

    /**
     * Applies no view scale: it resizes the content to the initial size times scaleX and makes
     * that the new base. Width and height both use the value, as they do in setScaleY.
     */
    override fun setScaleX( scaleX: Float ) {
        updateSize( scaleX )
        baseScale = currentScale
    }

    override fun setScaleY( scaleY: Float ) {
        updateSize( scaleY )
        baseScale = currentScale
    }

    /**
     * Icon visibility follows selection, so scaling by icon is only possible on a selected view.
     */
    override fun setSelected( selected: Boolean ) {
        super.setSelected( selected )
        pointerIcon.visibility = if( selected ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Example: baseScale 1.2 and a gesture factor of 1.5 give 1.8; a factor of 10 gives 12,
     * clamped to 5.
     */
    private fun applyScale( scale: Float ) {
        if( (scale - lastScale).absoluteValue > 0.005 ) {
            updateSize( (baseScale * scale).coerceIn( SCALE_RANGE ) )
            lastScale = scale
        }
    }

    /**
     * Sizes smaller than the icon's measured size are ignored. Example: initial 200x100 at scale
     * 1.5 gives 300x150. From a current 200x100 the offsets are 50 and 25, and moving x and y back
     * by them keeps the center in place.
     */
    private fun updateSize( scale: Float ) {
        val newWidth = ( initialLayoutParams.width * scale ).roundToInt()
        val newHeight = ( initialLayoutParams.height * scale ).roundToInt()
        if( newWidth >= pointerIcon.measuredWidth &&
            newHeight >= pointerIcon.measuredHeight
        ) {
            val (measurementWidth, measurementHeight) = Pair(
                contentLayout.layoutParams.width,
                contentLayout.layoutParams.height
            )
            val (spaceX, spaceY) = Pair(
                (newWidth - measurementWidth) / 2,
                (newHeight - measurementHeight) / 2
            )
            contentLayout.layoutParams = LayoutParams( newWidth, newHeight )
            x -= spaceX
            y -= spaceY
            currentScale = scale
            resized = true
            actionCallback?.onResized()
        }
    }

    /**
     * Sizes the image view to the square pixelate_icon_size and fits the drawable inside it with a
     * matrix that scales it uniformly and centers it. requireNotNull throws if the drawable cannot
     * be loaded.
     */
    private fun setPointerParams( imageView: ImageView ) {
        val resId = typedArray.getResourceId(
            StyleableAttrs.PixelateEffectView_pixelate_scale_icon,
            DrawableIds.ic_default
        )
        val icon =
            requireNotNull(
                ContextCompat.getDrawable(
                    imageView.context,
                    resId
                )
            )
        val iconSize = imageView.context.resources.getDimension(
            DimenIds.pixelate_icon_size
        )
        imageView.layoutParams = LayoutParams(
            iconSize.toInt(),
            iconSize.toInt()
        )
        val sourceSizeRect = Rect(
            0,
            0,
            icon.intrinsicWidth, icon.intrinsicHeight
        )

        val sourceRectF = RectF(sourceSizeRect)
        val destinationRectF = RectF( 0f, 0f, iconSize, iconSize )

        imageView.scaleType = ImageView.ScaleType.MATRIX

        val matrix = Matrix()
        matrix.setRectToRect( sourceRectF, destinationRectF, Matrix.ScaleToFit.CENTER )
        imageView.imageMatrix = matrix
        imageView.setImageDrawable(icon)
    }

    /**
     * Turns icon drags into scale factors measured from the screen point where the drag started.
     */
    private inner class PinchScaleListener : TouchGestureListener.GestureCallback {
        /**
         * -1 means no start point is recorded yet; onRelease resets it so each drag starts fresh.
         */
        private var startX : Float = -1f
        private var startY : Float = -1f

        override fun onPress() {

        }

        override fun onRelease() {
            startX = -1f
            startY = -1f
            // Commits the reached scale so the next drag multiplies from it.
            baseScale = currentScale
            if( !pinchDetector.isTracking() &&
                !iconScaleDetector.isTracking() &&
                !moveDetector.isTracking() &&
                !pointerTouchListener.isPressed ) {
                if (active) {
                    resized = false
                    active = false
                    actionCallback?.onDeactivated()
                }
            } else {
                if (!active && resized) {
                    active = true
                    actionCallback?.onActivated()
                }
            }
        }

        /**
         * Example with initial width 200: dx=30, dy=40 gives distance 50, l=300 and scale 1.5.
         * dx=-30, dy=40 counts as -50, so l=100 and scale 0.5. Distances over 200 are ignored, and
         * so are shrinking drags past 100, where l would be negative, so factors stay between 0
         * and 3.
         */
        override fun onMove(x: Float, y: Float, rawX: Float, rawY: Float) {
            if( startX == -1f ) {
                startX = rawX
            }
            if( startY == -1f ) {
                startY = rawY
            }
            val dx = rawX - startX
            val dy = rawY - startY
            val dist = hypot( dx, dy )
            // The initial width serves as the reference length whatever the height is.
            val diagonal = (initialLayoutParams.width).toFloat()
            // Dragging left or up shrinks the view, otherwise it grows
            val d =
                dist * if( dx < 0 || dy < 0) {
                    -1
                } else {
                    1
                }
            if( abs( d ) > diagonal ) {
                return
            }
            val l = diagonal + d * 2
            if( l < 0 ) {
                return
            }
            val scale = l / diagonal

            applyScale( scale )
        }
    }

    /**
     * clickEnabled gates the pinch tracker, scaleByPinchEnabled gates the scale tracker,
     * scaleByIconEnabled gates the icon listener and moveEnabled gates the move tracker.
     */
    data class ActionConfig(
        val scaleByPinchEnabled: Boolean = true,
        val scaleByIconEnabled: Boolean = false,
        val moveEnabled: Boolean = true,
        val clickEnabled: Boolean = true
    )

    companion object {
        /**
         * Limits the total scale relative to the initial content size.
         */
        private val SCALE_RANGE = 0.1f..5f
    }
}
