/*
 * Drives video preview on its own GL worker thread: a playback engine supplies render commands and
 * timing, an effects drawer paints each frame, and the result is swapped onto a window surface.
 * onPrepared must run first, since it creates the EGL context, an offscreen surface to keep it
 * current, the drawer, and the command receiver the engine calls back into. A frame is drawn only
 * once a window surface, a pending render command and a current time bundle all exist; every draw
 * also syncs position and progress and may change playback speed. Effect lists are split into
 * speed and visual stacks that feed the speed logic and the drawer respectively.
 */
package com.fenriro.sdk.effects

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.EglOutputSurface
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media2.Releasable
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.core.thread.BaseWorkThread
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer
import com.fenriro.sdk.effects.drawer.MaskLoadListener
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.addWatermark
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.effect.anchor.AnchorPosition
import com.fenriro.sdk.effect.anchor.ResourceWatermarkProvider
import com.fenriro.sdk.effect.anchor.WatermarkEffectFactory
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer.PlayerListener
import com.fenriro.sdk.player.VideoPlayer.PlayerLogger
import com.fenriro.sdk.effects.PlaybackEngine.PlaybackListener
import com.fenriro.sdk.effects.RenderCommandReceiver.RenderCommand
import com.fenriro.sdk.effects.RenderCommandReceiver.RenderCommand.FrameCommand
import com.fenriro.sdk.effects.RenderCommandReceiver.RenderCommand.TextureCommand
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.math.abs

/**
 * Owns the GL context, surfaces and drawer for the lifetime of the thread; drawSize is mutable
 * because setDrawSize rebuilds the drawer for a new output size.
 */
internal class VideoPlayerThread(
    private val maskFactory: MaskRendererFactory,
    private val durationHelper: ItemIndex,
    private val context: Context,
    private val playerWrapper: PlaybackEngine,
    private var drawSize: Size
) : BaseWorkThread<PlayerHandler>("VideoPlayerThread"), Releasable {

    /**
     * Set by onSurfaceCreated and cleared by releaseSurface or release; while null, renderFrame
     * draws nothing.
     */
    private var windowSurface: EglOutputSurface? = null
    private var eglCore: EglCore? = null
    /**
     * A 32x32 surface made current in onPrepared so GL calls have a context before any window
     * surface exists.
     */
    private var offscreenSurface: OffscreenSurface? = null

    private var renderer: GLEffectsDrawer? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var callback: PlayerListener? = null
    /**
     * Latest command from the playback engine, kept so redraws triggered by viewport, effect or
     * size changes can repeat the last frame source.
     */
    private var pendingSource: RenderCommand? = null
    private var listener: PlayerLogger? = null

    private val viewport = Viewport(drawSize)
    private var scaleType = ScaleMode.FIT_SCREEN_HEIGHT

    /**
     * Rebuilt on every applyEffects call; applySpeed scans it on each frame.
     */
    private val videoEffects = arrayListOf<SpeedEffect>()
    private val audioEffects = arrayListOf<VisualEffect>()

    /**
     * A negative value marks backward playback and makes applySpeed skip speed effects entirely.
     */
    private var playbackRate: Float = 1f

    /**
     * Effect classes consulted by includeEffect; an effect whose drawable class is not listed here
     * is dropped.
     */
    private val renderEffectClasses = EffectRegistry.getEnabledVisualEffects(context)
    private val postEffectClasses = EffectRegistry.getSpeedEffects(context)

    /**
     * Relays engine events to the external callback; on FINISHED it redraws once so the last frame
     * stays on screen.
     */
    private val playerListener = object : PlaybackListener {
        override fun onError(error: PlayerError) {
            callback?.onError(error)
        }

        override fun onStateChanged(state: PlayerState) {
            callback?.onStateChanged(state)

            if (state == PlayerState.FINISHED) {
                renderFrame(0, false, true, viewport)
            }
        }
    }

    private fun reportEffectError(effectId: UUID) {
        playerListener.onError(com.fenriro.sdk.player.PlayerError.Effects(effectId, "Error while create effect renderer"))
    }

    /**
     * Each incoming command replaces the previous one and is drawn at once, so only the newest
     * source is ever rendered.
     */
    private val sourceListener = object : RenderCommandReceiver {
        override fun onRenderCommand(command: RenderCommand?) {
            pendingSource = command
            renderFrame(0, false, true, viewport)
        }
    }

    private val rendererErrorListener = GLEffectsDrawer.RendererErrorListener { uuid -> reportEffectError(uuid) }

    /**
     * Reads the engine's current time bundle, maps it through the item index to a validated
     * position and an item offset, pushes both back to the engine and reports progress; a null
     * bundle skips all of that and makes renderFrame stop.
     */
    private fun nextFrame(): TimeBundle? {
        val bundle = playerWrapper.currentTimeBundle()
        if (bundle != null) {
            val restored = durationHelper.validateWindow(bundle.window, bundle.time)
            val actual = durationHelper.getItemOffset(bundle)
            playerWrapper.setPosition(actual, restored)
            callback?.onProgress(restored)
        }

        return bundle
    }

    /**
     * When texture is 0 and swapBuffer is true the frame goes to the window surface; captureFrame
     * passes a framebuffer id with swapBuffer false so nothing is presented.
     */
    private fun renderFrame(texture: Int, rotate: Boolean, swapBuffer: Boolean, viewport: Viewport) {
        val win = windowSurface ?: return
        val source = pendingSource ?: return
        val bundle = nextFrame() ?: return
        applySpeed(bundle)

        // The offset is converted from milliseconds to seconds and passed to the renderer as a
        // float.
        val offset = durationHelper.getItemOffset(bundle) / 1000f

        // The two command kinds differ only in where pixels come from: a named texture, or buffer
        // data with its own textures.
        when (source) {
            is TextureCommand -> renderer?.drawFrame(offset, source.texName, bundle, viewport, source.params, texture, rotate)
            is FrameCommand -> renderer?.drawFromBuffer(offset, source.params, source.textures, source.data, bundle, viewport, texture, rotate)
        }

        if (swapBuffer) {
            win.swapBuffers()
        }
    }

    /**
     * The last speed effect in list order whose range contains the bundle wins, and 1 is used when
     * none match. Example: rate 1 and a matching effect at speed 2 gives a difference of 1, so the
     * engine is set to 2; a rate of 1.05 against speed 1 differs by 0.05 and is left alone, which
     * avoids resetting the engine on tiny changes.
     */
    private fun applySpeed(timeBundle: TimeBundle) {
        if (playbackRate < 0) {
            return
        }

        var speed = 1f
        videoEffects.forEach {
            if (it.isWithin(timeBundle)) {
                speed = it.speed
            }
        }

        if (abs(speed - playbackRate) > 0.1f) {
            playbackRate = speed
            playerWrapper.setSpeed(playbackRate)
        }
    }

    /**
     * Filters out effects that are not enabled, adds a centred watermark when the license check
     * reports expiry, then refreshes both local lists and the drawer before redrawing.
     */
    private fun applyEffects(stacks: EffectStacks) {
        var newStacks = stacks.filter { includeEffect(it) }

        if (EditorLicenseManager.isTimeBombExpired()) {
            newStacks = newStacks.addWatermark(WatermarkEffectFactory(ResourceWatermarkProvider(context)), AnchorPosition.CENTER)
        }
        videoEffects.clear()
        videoEffects.addAll(newStacks.getSpeedStack())

        audioEffects.clear()
        audioEffects.addAll(newStacks.getVisualStack())
        renderer?.setEffects(newStacks.getVisualStack())

        renderFrame(0, false, true, viewport)
    }

    /**
     * Types 1 and 3 pass only if their drawable class is registered; type 6 passes only while the
     * license check reports expiry; any other type is kept.
     */
    private fun includeEffect(timedEffect: TimedEffect<*>): Boolean {
        return when (timedEffect.drawable.type) {
            1 -> renderEffectClasses.any { timedEffect.drawable::class.java == it.clazz }
            3 -> postEffectClasses.any { timedEffect.drawable::class.java == it.clazz }
            6 -> EditorLicenseManager.isTimeBombExpired()
            else -> true
        }
    }

    /**
     * Type 3 goes to the speed stack and the listed types to the visual stack; any other type is
     * silently not added.
     */
    private fun addEffect(stacks: EffectStacks, effect: TimedEffect<*>) {
        when (effect.drawable.type) {
            0, 1, 2, 4, 5, 6, 7, 8 -> stacks.getVisualStack().push(effect as VisualEffect)
            3 -> stacks.getSpeedStack().push(effect as SpeedEffect)
        }
    }

    /**
     * Aspect is width over height. Example: 1920x1080 gives 1.78, above 9/16, so the viewport is
     * cropped; 1080x1920 gives exactly 0.5625, not above, so it is fitted unless the mode is
     * CENTER_INSIDE.
     */
    private fun updateViewport() {
        val aspect = drawSize.width.toDouble() / drawSize.height
        if (scaleType == ScaleMode.CENTER_INSIDE || aspect > 9.0 / 16) {
            Viewport.cropViewport(viewport, viewWidth, viewHeight, drawSize.width, drawSize.height)
        } else {
            Viewport.fitViewport(viewport, viewWidth, viewHeight, drawSize.width, drawSize.height)
        }
        callback?.onViewportChanged(viewport)
    }

    fun setVolume(volume: Float) {
        playerWrapper.setVolume(volume)
    }

    /**
     * An equal size is ignored; otherwise the drawer is released and recreated at the new size
     * with the current visual effects, because its dimensions are fixed at creation.
     */
    fun setDrawSize(size: Size) {
        if (this.drawSize == size) {
            return
        }

        this.drawSize = size
        renderer?.release()

        val newRenderer = GLEffectsDrawer.create(
            maskFactory, ExecutionMode.SYNCHRONOUS, durationHelper, audioEffects, this.drawSize.width, this.drawSize.height, true
        )
        newRenderer.setErrorListener(rendererErrorListener)
        newRenderer.setMaskListener(pathListener)
        renderer = newRenderer

        playerWrapper.setDrawSize(this.drawSize)

        updateViewport()
        renderFrame(0, false, true, viewport)
    }

    /**
     * Needs eglCore from onPrepared; any previous window surface is released first, and making the
     * new one current moves drawing off the offscreen surface.
     */
    fun onSurfaceCreated(surface: Surface) {
        Log.d(TAG, "Custom handleSurfaceCreated")
        windowSurface?.release()
        windowSurface = EglOutputSurface(eglCore, surface, false)
        windowSurface?.makeCurrent()
    }

    fun removeSurfaceCallback(holder: SurfaceHolder) {
        holder.removeCallback(surfaceCallback)
    }

    fun setScaleType(scaleType: ScaleMode) {
        this.scaleType = scaleType
        updateViewport()
    }

    fun setCallback(callback: PlayerListener) {
        this.callback = callback
    }

    fun setLogger(listener: PlayerLogger) {
        this.listener = listener
    }

    /**
     * The absolute position is first resolved by the item index into a bundle so the engine can
     * seek within the right item.
     */
    fun seekTo(position: Int) {
        val bundle = durationHelper.locate(position)
        playerWrapper.seekTo(bundle, position)
    }

    /**
     * Stores the new view size before updateViewport, which reads viewWidth and viewHeight.
     */
    fun onSurfaceChanged(width: Int, height: Int) {
        Log.d(TAG, "Custom handleSurfaceChanged. New width:$width height:$height")
        viewWidth = width
        viewHeight = height
        updateViewport()

        // Redraw twice with the updated viewport
        repeat (2) {
            renderFrame(0, rotate = false, swapBuffer = true, viewport = viewport)
        }
    }

    fun addSurfaceCallback(holder: SurfaceHolder) {
        holder.addCallback(surfaceCallback)
    }

    /**
     * Builds fresh stacks each time, so effects from an earlier call are replaced, not merged.
     */
    fun setEffects(newEffects: List<TimedEffect<*>>) {
        val stack = EffectStacks()
        newEffects.forEach { addEffect(stack, it) }
        applyEffects(stack)
    }

    fun setMusicEffects(musicEffects: List<TrackInfo>) {
        playerWrapper.setMusicEffects(musicEffects)
    }

    /**
     * The rate is reset to 1 so a speed from the old ranges, or backward direction, does not carry
     * over to the new ones.
     */
    fun setRanges(ranges: List<VideoRecordRange>) {
        durationHelper.setDurations(ranges)
        playbackRate = 1.0f
        playerWrapper.setSpeed(playbackRate)
        playerWrapper.setVideoRanges(ranges)
    }

    fun setAudioEnabled(enabled: Boolean) {
        renderer?.setPreviewMode(enabled)
    }

    fun setForward(forward: Boolean) {
        playbackRate = if (forward) 1f else -1f
    }

    /**
     * If the validated position has reached or passed totalCount, playback is reset before the
     * block state is applied, so a later unblock starts from the reset position.
     */
    fun setPlaybackBlocked(blocked: Boolean) {
        val bundle = playerWrapper.currentTimeBundle()
        if (bundle != null) {
            val actualPosition = durationHelper.validateWindow(bundle.window, bundle.time)
            if (actualPosition >= durationHelper.totalCount) {
                playerWrapper.resetPlayback()
            }
        }
        playerWrapper.setBlocked(
            blocked = blocked
        )
    }

    override fun createHandler(): PlayerHandler = PlayerHandler(this)

    /**
     * The context is detached before it is released; surfaces and the drawer are released
     * separately in release.
     */
    override fun onExit() {
        Log.d(TAG, "postRunClear")
        eglCore?.apply {
            makeNothingCurrent()
            release()
        }
        eglCore = null
        releaseHandler()
    }

    /**
     * Registers the listener and draw size with the engine before GL setup; the drawer is created
     * after the offscreen surface is current because it needs a live context.
     */
    override fun onPrepared() {
        Log.d(TAG, "preRunInit, optimal video size = $drawSize")

        playerWrapper.apply {
            setPlaybackListener(playerListener)
            setDrawSize(drawSize)
        }

        eglCore = EglCore(null, 2)
        offscreenSurface = OffscreenSurface(eglCore, 32, 32).apply { makeCurrent() }
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GlUtils.enableAlphaBlending()
        GlUtils.logGlError("prepareGl")

        // No visual effects list is passed here; setEffects supplies effects to the drawer later.
        val newRenderer = GLEffectsDrawer.create(
            maskFactory, ExecutionMode.SYNCHRONOUS, durationHelper, null, drawSize.width, drawSize.height, true
        )
        newRenderer.setErrorListener(rendererErrorListener)
        newRenderer.setMaskListener(pathListener)
        renderer = newRenderer

        // Registered last, so commands can only arrive once the drawer exists.
        playerWrapper.setRenderCommandReceiver(sourceListener)
    }

    fun clearEffects() {
        applyEffects(EffectStacks())
    }

    /**
     * Clears the callback first so no events are reported while the engine and GL objects are torn
     * down.
     */
    override fun release() {
        Log.d(TAG, "Release")
        GlUtils.logGlError("releaseGl start")
        callback = null
        playerWrapper.release()

        windowSurface?.release()
        windowSurface = null
        offscreenSurface?.release()
        offscreenSurface = null

        renderer?.release()
        renderer = null
    }

    fun pause() {
        playerWrapper.pause()
    }

    /**
     * Keeps the EGL context and drawer alive so a new surface can be attached through
     * onSurfaceCreated.
     */
    fun releaseSurface() {
        Log.d(TAG, "Custom handleSurfaceDestroyed. Release surface = $windowSurface")
        windowSurface?.release()
        windowSurface = null
    }

    /**
     * Draws the current frame rotated into a framebuffer at the output size without presenting it,
     * then reads RGBA bytes into a bitmap. Example: 1080x1920 needs 1080 * 1920 * 4 = 8,294,400
     * bytes; the buffer is rewound so the copy starts at the first pixel.
     */
    fun captureFrame() {
        val width = drawSize.width
        val height = drawSize.height
        val framebuffer = Framebuffer.create(width, height, false)
        val surfaceSize = Viewport(0, 0, width, height)
        renderFrame(framebuffer.id, true, false, surfaceSize)

        val buffer = ByteBuffer.allocateDirect(width * height * 4).apply {
            order(ByteOrder.LITTLE_ENDIAN)
        }

        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        framebuffer.release()
        buffer.rewind()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buffer)
        callback?.onFrameCaptured(bitmap)
    }

    /**
     * Forwards mask loading events to the logger set through setLogger; nothing is logged before
     * one is set.
     */
    private val pathListener = object : MaskLoadListener {
        override fun onMaskLoading(path: String) {
            listener?.logInfo(path)
        }

        override fun onMaskLoaded(path: String) {
            listener?.logError(path)
        }
    }

    /**
     * Each callback forwards through the handler instead of touching GL state directly.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            handler.setSurfaceSize(width, height)
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            handler.setSurface(holder.surface)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            handler.resume()
        }
    }

    companion object {
        private const val TAG = "VideoPlayerThread"

        /**
         * Loads the native library when the class is first initialized, before any instance
         * exists.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
