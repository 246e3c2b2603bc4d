/*
 * Shows one child view per ObjectEffect over a video canvas and turns touch gestures on those
 * views into ActionCallback events. Effect coordinates live in the ActionCallback.viewportSize
 * space. createLayoutParams and applyTransform map them into screenViewport pixels, and
 * toEffectRect maps a view back into that space before it is reported. setEffects matches child
 * views to the given set by tag equality: it removes stale views, updates or creates the rest
 * hidden, sets z by creation time, then calls setPosition to show the views active at the
 * playhead. activeView lets only one view take gestures at a time, and an inflated delete image
 * works as a drop target. onActionCallback must be set before any effect is laid out, because
 * sizing reads viewportSize through requireActionCallback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.createFadeAnimator
import com.fenriro.sdk.core.extensions.resolveAttributeResourceId
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isSameObjectEffect
import com.fenriro.sdk.veui.ui.widget.gesture.TouchGestureDetector
import com.fenriro.sdk.veui.ui.widget.touch.PixelateEffectView
import kotlin.math.roundToInt

/**
 * Canvas for rendering video effect views according to given [ObjectEffect]s.
 * Coordinates of effects are given relative to [ActionCallback.viewportSize].
 */
class BoardView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * The last set given to setEffects, and the only source syncViews iterates. Views are matched
     * to these effects by equality with their tag.
     */
    private var effects = emptySet<ObjectEffect>()
    /** The playhead that setPosition last gave; effects set later are shown or hidden by it. */
    private var positionMs = 0L
    /**
     * Index 0 holds the inactive color and index 1 the active one. animateBackground picks between
     * them with the flag's toInt.
     */
    private var backgroundColors = intArrayOf()
    /**
     * Ordered like backgroundColors, inactive then active. onMove picks one with
     * deleteHighlighted.toInt as a MULTIPLY color filter for the delete icon.
     */
    private val deleteButtonColors: IntArray
    /**
     * Read from the editor_board_delete_visible attribute, defaulting to true. When false,
     * animateDeleteButton returns at once and onMove never highlights the delete area, so a drag
     * can never remove a view.
     */
    private val deleteButtonVisible: Boolean
    /**
     * The view whose gesture is running. It is set in onGestureStart and cleared in onGestureEnd,
     * and while it is non-null dispatchGesture rejects touches for every other view.
     */
    private var activeView: View? = null
    /**
     * Kept so a new fade can cancel the previous one before it starts, leaving only one fade
     * driving the delete icon's alpha.
     */
    private var deleteAnimatorSet: AnimatorSet? = null
    /**
     * Reused by each onLayout to build the clip bounds without allocating.
     */
    private val clipRect = Rect()
    /**
     * Built on first use by animateBackground, after init has filled backgroundColors, so both
     * indexes exist. The initial values only seed the animator, because animateBackground replaces
     * them on every call. Lazy mode NONE does no locking, so the first access must come from a
     * single thread.
     */
    private val backgroundColorAnimator: ValueAnimator by lazy(LazyThreadSafetyMode.NONE) {
        ValueAnimator().apply {
            setIntValues(backgroundColors[0], backgroundColors[1])
            setEvaluator(ArgbEvaluator())
            // Each frame paints the board's own background, not the effect views.
            addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
            duration = 250
        }
    }
    /**
     * Screen-space bounds of the delete icon, grown by the padding dimension on every side. For
     * example, an icon at (100, 1800) sized 48x48 with padding 16 gives Rect(84, 1784, 164, 1864).
     * The rect is computed on first access and kept afterwards. onMove compares it with the
     * rounded x and y the detector reports.
     */
    private val deleteBtnRect: Rect by lazy(LazyThreadSafetyMode.NONE) {
        val location = IntArray(2)
        val padding = context.resources.getDimensionPixelSize(R.dimen.board_delete_btn_padding)

        findViewById<ImageView>(R.id.editorBoardDeleteImage)
            .getLocationOnScreen(location)

        Rect(
            location[0] - padding,
            location[1] - padding,
            location[0] + findViewById<ImageView>(R.id.editorBoardDeleteImage).width + padding,
            location[1] + findViewById<ImageView>(R.id.editorBoardDeleteImage).height + padding
        )
    }

    /**
     * A flag indicating whether a view can receive gesture actions
     */
    private var gesturesEnabled = true

    /**
     * A callback to notify about main action events.
     */
    var onActionCallback: ActionCallback? = null

    /**
     * A loader to load [ObjectEffect.StickerEffect]
     */
    private var imageLoader: ImageLoader? = null

    /**
     * Screen viewport that is used to determine
     * size of canvas that user sees.
     */
    var screenViewport: Viewport? = null
        set(value) {
            field = value
            // A new viewport changes the clip rect, so a layout pass is requested so that onLayout
            // recomputes it. syncViews then re-sizes and moves the existing views for the new
            // pixel size.
            requestLayout()
            syncViews()
        }

    init {
        // Inflates the board layout into this view. The layout supplies the editorBoardDeleteImage
        // child that the rest of the class looks up by id.
        inflate(context, R.layout.view_editor_board, this)
        val array = context.obtainStyledAttributes(attr, R.styleable.BoardView)
        // Colors missing from the attributes fall back to 0, which is fully transparent.
        val backgroundColorActive = array.getColor(
            R.styleable.BoardView_editor_board_background_color_active, 0
        )
        backgroundColors = intArrayOf(
            array.getColor(
                R.styleable.BoardView_editor_board_background_color_inactive, 0
            ),
            backgroundColorActive
        )
        val deleteButtonColorActive = array.getColor(
            R.styleable.BoardView_editor_board_delete_button_color_active, 0
        )
        deleteButtonColors = intArrayOf(
            array.getColor(
                R.styleable.BoardView_editor_board_delete_button_color_inactive, 0
            ),
            deleteButtonColorActive
        )
        // Without the attribute, the delete icon uses ic_default.
        val iconDrawableId = array.getResourceId(
            R.styleable.BoardView_editor_board_icon_delete, R.drawable.ic_default
        )
        findViewById<ImageView>(R.id.editorBoardDeleteImage).setImageResource(iconDrawableId)

        deleteButtonVisible = array.getBoolean(R.styleable.BoardView_editor_board_delete_visible, true)
        // The typed array must be recycled after all reads, so every attribute is read above this
        // line.
        array.recycle()
    }

    /**
     * Throws IllegalStateException with "Callback must not be null" when no callback is set. Every
     * sizing and mapping path goes through it.
     */
    private val requireActionCallback: ActionCallback
        get() = checkNotNull(onActionCallback) { "Callback must not be null" }

    /**
     * Enables or disables gesture handling of effect views.
     */
    fun setGesturesEnabled(enabled: Boolean) {
        // Read on each touch by dispatchGesture, so a change applies from the next event, even in
        // the middle of a gesture.
        gesturesEnabled = enabled
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Scales the effect's size from viewportSize units to screen pixels. For example, width 540 in
     * a 1080-wide viewportSize shown in a 720-wide viewport gives 540 / 1080 * 720 = 360 px. A
     * null screenViewport throws IllegalArgumentException.
     */
    private fun createLayoutParams(effect: ObjectEffect): ViewGroup.LayoutParams {
        val viewport = requireNotNull(screenViewport)
        val viewportSize = requireActionCallback.viewportSize
        val w = (effect.coordinatesParams.width / viewportSize.width
                * viewport.width).roundToInt()
        val h = (effect.coordinatesParams.height / viewportSize.height
                * viewport.height).roundToInt()
        return LayoutParams(w, h)
    }

    /**
     * Builds a tagged ImageView that shows the effect's bitmap, placed, scaled and rotated like
     * the effect, with its own gesture detector. The shown callers pass visible = false and leave
     * showing to setPosition.
     */
    private fun createInteractionView(
        interactionEffect: ObjectEffect.InteractionEffect,
        visible: Boolean,
    ) = ImageView(context).apply {
        id = generateViewId()
        setEffectTag(this, interactionEffect)
        layoutParams = createLayoutParams(interactionEffect)
        setImageBitmap(interactionEffect.bitmap)
        applyTransform(
            view = this,
            p = interactionEffect.coordinatesParams,
            applyScale = true,
            applyRotation = true
        )

        // Attached after applyTransform, so the listener's currentScale starts from the effect's
        // scale.
        attachGestures(view = this)
        this.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Like createInteractionView, but the image comes from imageLoader. With no loader set, the
     * view stays empty.
     */
    private fun createStickerView(
        stickerEffect: ObjectEffect.StickerEffect,
        visible: Boolean,
    ) = ImageView(context).apply {
        id = generateViewId()
        setEffectTag(this, stickerEffect)
        layoutParams = createLayoutParams(stickerEffect)
        // The requested size is the effect's width and height in viewportSize units, rounded, not
        // the on-screen pixel size. fitCenter follows isHiRes.
        imageLoader?.loadImageSized(
            view = this,
            uri = stickerEffect.uri,
            fitCenter = stickerEffect.isHiRes,
            width = stickerEffect.coordinatesParams.width.roundToInt(),
            height = stickerEffect.coordinatesParams.height.roundToInt()
        )
        applyTransform(
            view = this,
            p = stickerEffect.coordinatesParams,
            applyScale = true,
            applyRotation = true
        )

        attachGestures(view = this)
        this.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Like createInteractionView, but shows the text effect's prerendered bitmap.
     */
    private fun createTextView(
        textEffect: ObjectEffect.TextEffect,
        visible: Boolean,
    ) = ImageView(context).apply {
        id = generateViewId()
        setEffectTag(this, textEffect)
        layoutParams = createLayoutParams(textEffect)
        setImageBitmap(textEffect.bitmap)
        applyTransform(
            view = this,
            p = textEffect.coordinatesParams,
            applyScale = true,
            applyRotation = true
        )

        attachGestures(view = this)
        this.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Builds a themed PixelateEffectView with the effect's shape. Its gestures go through
     * PixelateGestureListener, not TouchGestureDetector, so activeView and gesturesEnabled do not
     * govern it. Only its position is applied; the view's own scale and rotation are left alone.
     * It starts GONE, and isSelected mirrors the effect.
     */
    private fun createPixelateView(
        effect: ObjectEffect.PixelateEffect,
    ): PixelateEffectView {
        val borderType = when (effect.type) {
            is ObjectEffect.PixelateEffect.ShapeType.Square -> PixelateEffectView.BorderType.Square
            is ObjectEffect.PixelateEffect.ShapeType.Circle -> PixelateEffectView.BorderType.Circle
        }
        val style = context.resolveAttributeResourceId(R.attr.pixelateEffectViewStyle)
        return PixelateEffectView(
            context = ContextThemeWrapper(context, style),
            borderType = borderType,
            initialLayoutParams = createLayoutParams(effect)
        ).apply {
            id = generateViewId()
            setEffectTag(this, effect)
            applyTransform(
                view = this,
                p = effect.coordinatesParams,
                applyScale = false,
                applyRotation = false
            )
            visibility = GONE
            actionCallback = PixelateGestureListener(this)
            isSelected = effect.selected
        }
    }

    /**
     * Brings every effect in effects to the current viewport. A child with an equal tag gets new
     * layout params and transform, and any other effect gets a new hidden view. The let block
     * always yields Unit, so addView runs only when no child carries an equal effect. It is called
     * from the screenViewport setter and at the end of setEffects, after the set methods have
     * created any missing views.
     */
    private fun syncViews() {
        // Handle new effects
        for (effect in effects) {
            children.firstOrNull { getEffectForView(it) == effect }
                ?.let { view ->
                    when (view) {
                        is ImageView -> {
                            view.layoutParams = createLayoutParams(effect)
                            applyTransform(
                                view = view,
                                p = effect.coordinatesParams,
                                applyScale = true,
                                applyRotation = true
                            )
                        }
                        is PixelateEffectView -> {
                            // For pixelate views, the size goes to the content through
                            // setContentLayoutParams, and only position is applied, like
                            // createPixelateView does.
                            view.setContentLayoutParams(createLayoutParams(effect))
                            applyTransform(
                                view = view,
                                p = effect.coordinatesParams,
                                applyScale = false,
                                applyRotation = false
                            )
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                } ?: addView(
                when (effect) {
                    is ObjectEffect.TextEffect -> {
                        createTextView(effect, visible = false)
                    }
                    is ObjectEffect.StickerEffect -> {
                        createStickerView(effect, visible = false)
                    }
                    is ObjectEffect.InteractionEffect -> {
                        createInteractionView(effect, visible = false)
                    }
                    is ObjectEffect.PixelateEffect -> {
                        createPixelateView(effect)
                    }
                }
            )
        }
    }

    /**
     * Reports onEffectTapped(null) only when no child's hit rect contains the touch point. Hit
     * rects are in this board's coordinates, like the event's x and y, which are truncated to
     * whole pixels.
     */
    private fun clearSelectionAt(
        event: MotionEvent,
    ) {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val r = Rect()
        children.firstOrNull {
            it.getHitRect(r)
            r.contains(x, y)
        } ?: onActionCallback?.onEffectTapped(null)
    }

    /**
     * Clips drawing to the viewport, so parts of effect views outside the visible canvas are not
     * drawn. For example, a viewport at (0, 140) sized 1080x1920 gives clip bounds (0, 140, 1080,
     * 2060). Without a viewport, the previous clip is kept.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val viewport = screenViewport ?: return
        with(clipRect) {
            set(
                viewport.x,
                viewport.y,
                viewport.x + viewport.width,
                viewport.y + viewport.height
            )
        }
        clipBounds = clipRect
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN clears the selection; the rest of the stream goes straight to the
        // FrameLayout handling.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            clearSelectionAt(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Used both for a drop on the delete icon and for text that became empty. The effect is
     * reported after the view leaves the board, and only if the view carries a tag.
     */
    private fun removeEffectView(
        view: View
    ) {
        removeView(view)
        getEffectForView(view)?.let { effect ->
            onActionCallback?.onEffectRemoved(effect)
        }
    }

    /**
     * Maps p's position from viewportSize units to viewport pixels, centering the viewport inside
     * this board. It uses the board's own width and height, which is why setEffects waits for
     * layout. For example, with viewportSize 1080x1920, viewport 720x1280 and board 1080x1600,
     * offsetX = 1080 - 1620 = -540 and offsetY = -480. Then p = (0, 0) lands at x = 270 / 1080 *
     * 720 = 180 and y = 240 / 1920 * 1280 = 160, which is half the board's spare width and height.
     */
    private fun applyTransform(
        view: View, p: ObjectEffectCoordinatesParams,
        applyScale: Boolean,
        applyRotation: Boolean,
    ) {
        val viewport = screenViewport ?: return
        val viewportSize = requireActionCallback.viewportSize
        val originalWidth = viewportSize.width.toFloat()
        val originalHeight = viewportSize.height.toFloat()
        val width = viewport.width.toFloat()
        val height = viewport.height.toFloat()
        val offsetX = originalWidth - (this.width * originalWidth / width)
        val offsetY = originalHeight - (this.height * originalHeight / height)
        view.x = (p.x - offsetX / 2) / originalWidth * width
        view.y = (p.y - offsetY / 2) / originalHeight * height
        // Scale and rotation have no units, so they are copied unchanged.
        if (applyScale) {
            view.scaleX = p.scale
            view.scaleY = p.scale
        }
        if (applyRotation) {
            view.rotation = p.rotation
        }
    }

    /**
     * One tag key holds the effect. Each set method re-tags with the newest equal effect, so later
     * lookups see the latest model.
     */
    private fun setEffectTag(view: View, effect: ObjectEffect) {
        view.setTag(R.id.tag_object_effect, effect)
    }

    private fun getEffectForView(view: View): ObjectEffect? {
        // Returns null for untagged children such as the delete image, which keeps them out of
        // effect handling.
        return view.getTag(R.id.tag_object_effect) as? ObjectEffect
    }

    /**
     * Translates PixelateEffectView callbacks into ActionCallback events for the effect tagged on
     * targetView. Final and in-progress geometry is mapped back with toEffectRect.
     */
    private inner class PixelateGestureListener(
        private val targetView: PixelateEffectView,
    ) : PixelateEffectView.ActionCallback {

        /**
         * Uses the content size, not the view's own size, matching the content that syncViews
         * sizes with setContentLayoutParams.
         */
        private fun PixelateEffectView.toEffectRect(
            viewport: Viewport,
        ): ObjectEffectCoordinatesParams {
            return this@BoardView.toEffectRect(
                viewport = viewport,
                contentWidth = getContentWidth(),
                contentHeight = getContentHeight(),
                positionX = x,
                positionY = y,
                scale = scaleX,
                rotation = rotation,
            )
        }

        override fun onActivated() {
            animateBackground(true)
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectSelected(effect)
            }
        }

        override fun onDeactivated() {
            animateBackground(false)
            // Without a viewport, the background still resets but no finish is reported.
            val viewport = screenViewport ?: return
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectFinished(effect, targetView.toEffectRect(viewport))
            }
        }

        /**
         * A pinch is reported as a tap on the effect.
         */
        override fun onPinch() {
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectTapped(effect)
            }
        }

        override fun onResized() {
            val viewport = screenViewport ?: return
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectChanged(effect, targetView.toEffectRect(viewport))
            }
        }
    }

    /**
     * Per-view gesture state for image effect views. It tracks the scale to restore after hovering
     * the delete icon, whether the detector has locked move or scale, and whether the last move
     * ended over the delete icon.
     */
    private inner class EffectGestureListener(
        private val targetView: View
    ) : TouchGestureDetector.Listener {
        /**
         * Read once when the listener is built and changed by onScale. onMove restores it when the
         * view leaves the delete area.
         */
        private var currentScale = targetView.scaleX
        private var scaleLocked = false
        private var moveLocked = false
        private var deleteHighlighted = false

        /**
         * Uses the view's own size, which createLayoutParams set from the effect.
         */
        private fun View.toEffectRect(
            viewport: Viewport,
        ): ObjectEffectCoordinatesParams {
            return this@BoardView.toEffectRect(
                viewport = viewport,
                contentWidth = width,
                contentHeight = height,
                positionX = x,
                positionY = y,
                scale = scaleX,
                rotation = rotation,
            )
        }

        /**
         * True only while neither move nor scale is locked. It decides whether the delete icon is
         * shown and whether a drop can delete.
         */
        private val isGestureAllowed: Boolean
            get() {
                return !scaleLocked && !moveLocked
            }

        /**
         * Starts a gesture. It highlights the background, claims activeView so other views'
         * touches are rejected, reports the selection, and shows the delete icon when no lock is
         * active.
         */
        override fun onGestureStart() {
            animateBackground(true)
            activeView = targetView
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectSelected(effect)
            }
            animateDeleteButton(isGestureAllowed)
            deleteHighlighted = false
            // The target is raised first and the delete icon after it, so the icon stays drawn
            // above the dragged view.
            targetView.bringToFront()
            findViewById<ImageView>(R.id.editorBoardDeleteImage).bringToFront()
        }

        /**
         * Text effects are clamped to 0.05..2.0 and others to 0.2..10. For example, a text view at
         * scale 1.8 pinched by 1.5 gives 2.7, which is clamped to 2.0.
         */
        override fun onScale(factor: Float) {
            val (min, max) = when (getEffectForView(targetView)) {
                is ObjectEffect.TextEffect -> 0.05f to 2.0f
                else -> 0.2f to 10f
            }
            currentScale = maxOf(min, minOf(targetView.scaleX * factor, max))
            targetView.scaleX = currentScale
            targetView.scaleY = currentScale
        }

        override fun onMove(dx: Float, dy: Float, x: Float, y: Float) {
            // mapVectors applies the view's scale and rotation but no translation. For example,
            // with rotation 90 and scale 1, (10, 0) maps to (0, 10).
            val transformedCoords = floatArrayOf(dx, dy)
            targetView.matrix.mapVectors(transformedCoords)
            targetView.x += transformedCoords[0]
            targetView.y += transformedCoords[1]
            // Highlighting needs a visible delete icon, the pointer inside its padded rect, and no
            // active lock.
            deleteHighlighted = deleteButtonVisible && deleteBtnRect.contains(x.roundToInt(), y.roundToInt()) && isGestureAllowed
            // A view over the delete icon shrinks to 0.5 as a cue. Leaving the area restores
            // currentScale.
            val targetScale = if (deleteHighlighted) 0.5f else currentScale
            targetView.scaleX = targetScale
            targetView.scaleY = targetScale
            findViewById<ImageView>(R.id.editorBoardDeleteImage).setColorFilter(
                deleteButtonColors[deleteHighlighted.toInt],
                PorterDuff.Mode.MULTIPLY
            )
            // Without a viewport, the move still changes the view but nothing is reported.
            val viewport = screenViewport ?: return
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectChanged(effect, targetView.toEffectRect(viewport))
            }
        }

        /**
         * The last onMove decides the result. A drop over the delete icon removes the view and
         * reports onEffectRemoved; otherwise the final geometry is reported with onEffectFinished.
         */
        override fun onGestureEnd() {
            animateBackground(false)
            activeView = null
            animateDeleteButton(false)
            if (deleteHighlighted) {
                removeEffectView(targetView)
            } else {
                val viewport = screenViewport ?: return
                getEffectForView(targetView)?.let { effect ->
                    onActionCallback?.onEffectFinished(effect, targetView.toEffectRect(viewport))
                }
            }
        }

        /**
         * Rotation is not clamped and is not reported here; the next move or the gesture end
         * carries it.
         */
        override fun onRotate(delta: Float) {
            targetView.rotation += delta
        }

        override fun onTap() {
            getEffectForView(targetView)?.let { effect ->
                onActionCallback?.onEffectTapped(effect)
            }
        }

        /**
         * Each lock change updates its flag and refreshes the delete icon's visibility from
         * isGestureAllowed.
         */
        override fun onMoveUnlocked() {
            moveLocked = false
            animateDeleteButton(isGestureAllowed)
        }

        override fun onMoveLocked() {
            moveLocked = true
            animateDeleteButton(isGestureAllowed)
        }

        override fun onScaleUnlocked() {
            scaleLocked = false
            animateDeleteButton(isGestureAllowed)
        }

        override fun onScaleLocked() {
            scaleLocked = true
            animateDeleteButton(isGestureAllowed)
        }
    }

    /**
     * Gives the view its own detector and EffectGestureListener. Returning true from the touch
     * listener consumes the event, so the board's onTouchEvent does not get it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun attachGestures(
        view: View,
        config: TouchGestureDetector.Config = TouchGestureDetector.Config(),
    ) {
        TouchGestureDetector(
            listener = EffectGestureListener(view),
            config = config
        ).apply {
            view.setOnTouchListener { v, event ->
                dispatchGesture(this, v, event)
            }
        }
    }

    /**
     * Dispatches the event to the detector when gestures are enabled and
     * no gesture of another view is active. Returns true if the event
     * was dispatched, otherwise false.
     */
    private fun dispatchGesture(
        detector: TouchGestureDetector,
        view: View,
        event: MotionEvent,
    ): Boolean {
        if (!gesturesEnabled) {
            // disabled from outside
            return false
        }
        // While one view's gesture runs, touches on any other view are neither dispatched nor
        // consumed.
        val dispatchToCurrentViewEvent = activeView == null || activeView == view
        if (dispatchToCurrentViewEvent) {
            detector.onTouchEvent(event)
        }
        return dispatchToCurrentViewEvent
    }

    /**
     * Starts from the current animated color, read before cancel, so reversing mid-way does not
     * jump. For example, a fade halfway to active restarts from that middle color toward the
     * target.
     */
    private fun animateBackground(
        expand: Boolean,
    ) {
        val valueAnimator = backgroundColorAnimator
        val start = valueAnimator.animatedValue as Int
        val end = backgroundColors[expand.toInt]
        valueAnimator.cancel()
        with(valueAnimator) {
            setIntValues(start, end)
            start()
        }
    }

    /**
     * Fades the delete icon to alpha 1 or 0 over 250 and cancels any fade still running.
     */
    private fun animateDeleteButton(
        expand: Boolean,
    ) {
        if (!deleteButtonVisible) {
            return
        }
        deleteAnimatorSet?.cancel()
        val alpha = if (expand) 1f else 0f
        val anim = findViewById<ImageView>(R.id.editorBoardDeleteImage).createFadeAnimator(alpha)
        deleteAnimatorSet = arrayOf(anim).playTogetherWithCallbacks(
            250,
            {
                // Visibility changes only for this fade's direction: VISIBLE when expanding,
                // INVISIBLE when collapsing. INVISIBLE keeps the icon's layout size.
                if (expand)
                    findViewById<ImageView>(R.id.editorBoardDeleteImage).visibility = VISIBLE
            },
            {
                if (!expand)
                    findViewById<ImageView>(R.id.editorBoardDeleteImage).visibility = INVISIBLE
            },
            0L,
            {}
        )
    }

    /**
     * Apply given set of effects to view canvas. Given [objectEffects] are
     * considered as a desired source of truth state.
     */
    fun setEffects(objectEffects: Set<ObjectEffect>) {
        // applyTransform needs the board's final size, so the set is applied now only when the
        // board is laid out with no pending layout. Otherwise a one-shot listener applies it after
        // the next layout, and each such call adds its own listener with its own captured set.
        // With no viewport, the set is only stored, and a later screenViewport assignment creates
        // the views through syncViews.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            this.effects = objectEffects.toSet()
            if (screenViewport != null) {
                // Removes every child except the delete image whose tag is not in the new set,
                // including untagged children. toList copies first, so no views are removed while
                // iterating children.
                children
                    .filter { view ->
                        val effect = getEffectForView(view)
                        view.id != findViewById<ImageView>(R.id.editorBoardDeleteImage).id && effect !in objectEffects
                    }
                    .toList()
                    .forEach(::removeView)
                objectEffects.forEach { effect ->
                    when (effect) {
                        is ObjectEffect.TextEffect -> setTextEffect(effect)
                        is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                        is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                        is ObjectEffect.PixelateEffect -> setPixelateEffect(effect)
                    }
                }
                // Views kept from an earlier set take the place and size of their effect now.
                syncViews()

                // ensure z-ordering
                var index = 0f
                // Only tagged views get a z, starting at 0 for the earliest creationTimestampMs.
                // compareValues puts a null timestamp first.
                children.sortedWith(ZOrderComparator()).forEach { v ->
                    getEffectForView(v)?.let {
                        v.z = index
                        index += 1
                    }
                }
                // Re-applies visibility at the stored playhead, since new views start hidden.
                setPosition(positionMs)
            }
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first, so this listener runs for one layout only.
                    v.removeOnLayoutChangeListener(this)
                    this@BoardView.effects = objectEffects.toSet()
                    if (screenViewport != null) {
                        children
                            .filter { view ->
                                val effect = getEffectForView(view)
                                view.id != findViewById<ImageView>(R.id.editorBoardDeleteImage).id && effect !in objectEffects
                            }
                            .toList()
                            .forEach(::removeView)
                        objectEffects.forEach { effect ->
                            when (effect) {
                                is ObjectEffect.TextEffect -> setTextEffect(effect)
                                is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                                is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                                is ObjectEffect.PixelateEffect -> setPixelateEffect(effect)
                            }
                        }
                        syncViews()

                        // ensure z-ordering
                        var index = 0f
                        children.sortedWith(ZOrderComparator()).forEach { v ->
                            getEffectForView(v)?.let {
                                v.z = index
                                index += 1
                            }
                        }
                        setPosition(positionMs)
                    }
                }
            })
        }
    }

    /**
     * Orders views by their effect's creationTimestampMs, with untagged views or null timestamps
     * first.
     */
    private inner class ZOrderComparator : Comparator<View> {
        override fun compare(o1: View, o2: View): Int {
            return compareValues(
                getEffectForView(o1)?.creationTimestampMs,
                getEffectForView(o2)?.creationTimestampMs
            )
        }
    }

    /**
     * An existing view is left unchanged, bitmap included; a new view is created only when no
     * child has an equal tag.
     */
    private fun setInteractionEffect(interactionEffect: ObjectEffect.InteractionEffect) {
        // hide written effect by default, showing will be done elsewhere
        val view = children.firstOrNull { getEffectForView(it) == interactionEffect }
        if (view !is ImageView) {
            addView(createInteractionView(interactionEffect, visible = false))
        }
    }

    /**
     * A null match falls to the else branch and creates a hidden pixelate view. A match only
     * refreshes the selection and tag.
     */
    private fun setPixelateEffect(effect: ObjectEffect.PixelateEffect) {
        // hide written effect by default, showing will be done elsewhere
        children.firstOrNull {
            getEffectForView(it) == effect
        }.let { view ->
            when (view) {
                is PixelateEffectView -> {
                    view.isSelected = effect.selected
                    setEffectTag(view, effect)
                }
                else -> {
                    addView(createPixelateView(effect))
                }
            }
        }
    }

    /**
     * Reloads the image only when isSameObjectEffect reports the tagged sticker differs from the
     * new one, then re-tags. With no match, a hidden sticker view is created.
     */
    private fun setStickerEffect(stickerEffect: ObjectEffect.StickerEffect) {
        // hide written effect by default, showing will be done elsewhere
        children.firstOrNull {
            getEffectForView(it) == stickerEffect
        }.let { view ->
            when (view) {
                is ImageView -> {
                    (getEffectForView(view) as ObjectEffect.StickerEffect).let { cachedSticker ->
                        if (!cachedSticker.isSameObjectEffect(stickerEffect)) {
                            imageLoader?.loadImageSized(
                                view = view,
                                uri = stickerEffect.uri,
                                fitCenter = stickerEffect.isHiRes,
                                width = stickerEffect.coordinatesParams.width.roundToInt(),
                                height = stickerEffect.coordinatesParams.height.roundToInt()
                            )
                        }
                    }
                    setEffectTag(view, stickerEffect)
                }
                else -> {
                    addView(createStickerView(stickerEffect, visible = false))
                }
            }
        }
    }

    /**
     * Empty text removes any existing view and reports onEffectRemoved, and no view is created for
     * it. Otherwise the bitmap and tag are refreshed, or a hidden view is added.
     */
    private fun setTextEffect(textEffect: ObjectEffect.TextEffect) {
        // hide written effect by default, showing will be done elsewhere
        val view = children.firstOrNull { getEffectForView(it) == textEffect } as? ImageView
        val text = textEffect.appearanceParams.text
        // Handle an edge case for empty text. Remove the view from the board.
        if (text.isEmpty()) {
            view?.let {
                removeEffectView(it)
            }
            return
        }
        if (view != null) {
            view.setImageBitmap(textEffect.bitmap)
            setEffectTag(view, textEffect)
        } else {
            addView(createTextView(textEffect, visible = false))
        }
    }

    fun setPosition(positionMs: Long) {
        // Stored so that setEffects can re-apply visibility at the same playhead after rebuilding
        // views.
        this.positionMs = positionMs
        children
            .filterNot { it.id == findViewById<ImageView>(R.id.editorBoardDeleteImage).id }
            .mapNotNull { view -> getEffectForView(view)?.let { effect -> view to effect } }
            .forEach { (view, effect) ->
                val start = effect.getStartTime()
                // The range ends at start plus getEndTime() and is inclusive at both ends. For
                // example, start 1000 and getEndTime() 2000 give 1000..3000, so 3000 is visible
                // and 3001 is GONE.
                val finish = effect.getStartTime() + effect.getEndTime()
                val effectTimeRange = start..finish
                view.visibility = if (positionMs in effectTimeRange) VISIBLE else GONE
            }
    }

    /**
     * Inverts applyTransform and createLayoutParams. With the numbers from applyTransform
     * (viewportSize 1080x1920, viewport 720x1280, board 1080x1600), a view at x = 180 gives 180 *
     * 1080 / 720 + (-540) / 2 = 0. A content width of 360 gives 540. Scale and rotation pass
     * through unchanged.
     */
    private fun toEffectRect(
        viewport: Viewport,
        contentWidth: Int,
        contentHeight: Int,
        positionX: Float,
        positionY: Float,
        scale: Float,
        rotation: Float,
    ): ObjectEffectCoordinatesParams {
        val viewportSize = requireActionCallback.viewportSize
        val originalWidth = viewportSize.width.toFloat()
        val originalHeight = viewportSize.height.toFloat()
        val width = viewport.width.toFloat()
        val height = viewport.height.toFloat()
        val offsetX = originalWidth - (this.width * originalWidth / width)
        val offsetY = originalHeight - (this.height * originalHeight / height)
        return ObjectEffectCoordinatesParams(
            x = positionX * originalWidth / width + offsetX / 2,
            y = positionY * originalHeight / height + offsetY / 2,
            width = contentWidth * originalWidth / width,
            height = contentHeight * originalHeight / height,
            scale = scale,
            rotation = rotation
        )
    }

    /**
     * Implemented by the host, which owns the effect models. viewportSize defines the coordinate
     * space of every coordinate this board reads or reports.
     */
    interface ActionCallback {
        /**
         * An original size of a parent view on which a
         * board is on.
         */
        val viewportSize: Size

        /**
         * Called when a gesture on the view of [effect] starts.
         */
        fun onEffectSelected(effect: ObjectEffect)

        /**
         * An effect is now changing, but a final model is yet
         * to be formed. This can be called more than once
         * during a single gesture.
         *
         * [coordinates] are given relative to [viewportSize]
         */
        fun onEffectChanged(
            effect: ObjectEffect,
            coordinates: ObjectEffectCoordinatesParams,
        )

        /**
         * Called when [effect] was tapped, or with null when the board
         * was touched outside of any effect view.
         */
        fun onEffectTapped(effect: ObjectEffect?)

        /**
         * Called when a gesture on [effect] ends without removing it,
         * removal is reported with [onEffectRemoved].
         *
         * [coordinates] are given relative to [viewportSize]
         */
        fun onEffectFinished(
            effect: ObjectEffect,
            coordinates: ObjectEffectCoordinatesParams,
        )

        /**
         * The view of [effect] was removed from the board.
         */
        fun onEffectRemoved(effect: ObjectEffect)
    }

    companion object
}
