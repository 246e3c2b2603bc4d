package com.fenriro.sdk.effectplayer

import android.net.Uri
import android.view.View
import com.fenriro.sdk.core.EffectActivationListener
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.Renderer
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.params.ColorFormat
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.toJson
import com.fenriro.sdk.effect_player.Effect
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectInfoFinder
import com.fenriro.sdk.effect_player.EffectManager
import com.fenriro.sdk.effect_player.EffectPlayer
import java.nio.ByteBuffer

/**
 * Wraps an EffectPlayer as a Renderer. Effect calls go through the effect manager, and frame and
 * surface calls go straight to the player.
 */
internal class EffectPlayerWrapper(
    effectPlayer: EffectPlayer,
    private val effectConfigParser: EffectConfigParser
) : Renderer {

    companion object {
        /**
         * Kept in the companion so the lambda in loadEffectWithListener captures only the caller's
         * listener and not this wrapper.
         */
        private fun notifyEffectActivated(
            effectActivationListener: EffectActivationListener,
            effectPath: String
        ) {
            effectActivationListener.onEffectActivated(effectPath)
        }
    }

    /**
     * Effect player which allows to manipulate effects(load new effects, delete effects, call JS methods e.t.c.)
     */
    private val effectPlayer: EffectPlayer

    /**
     * Effect manager from effect player allows to load effect to effect player
     * and delete current effect.
     */
    private val effectManager: EffectManager
        get() = effectPlayer.effectManager() ?: throw IllegalStateException("Effect manager must not be null")

    /**
     * Adapter which allows to pass touches from UI layer to effect player.
     * [InputManagerAdapter.convertTouches] performs conversion from fenriro
     * [TouchParams] model to effect player specific [Touch].
     * [InputManagerAdapter] will ignore touch events with null [InputManager].
     */
    private val inputAdapter: InputManagerAdapter = InputManagerAdapter(effectPlayer.inputManager)

    /**
     * Initializer which sets up access to effect resources.
     */
    private val contextInitializer = FileUtilsInitializer()

    /**
     * Listener for effect activations. Will be notified about full effect load.
     * Could be null if listener is not in use.
     */
    private var effectActivatedListener: EffectActivatedListener? = null

    /**
     * Instance of touch events listener which allows to pass touches from UI layer
     * to effect player.
     */
    private val touchHandler: View.OnTouchListener by lazy(LazyThreadSafetyMode.NONE) { TouchHandler(inputAdapter) }

    /**
     * The input manager is read once, at construction, so touches always go to the one present
     * then. Volume starts at 0 for every wrapper.
     */
    init {
        this.effectPlayer = effectPlayer
        // Set 0 volume.
        effectPlayer.setEffectVolume(0f)
    }

    override fun getState(): FileUtilsInitializer = contextInitializer

    override fun getTouchListener(): View.OnTouchListener = touchHandler

    override fun processImage(
        fullImageDataParams: FullImageDataParams, pixelFormatType: ColorFormat,
        processImageParams: ProcessImageParams
    ): ByteBuffer? {
        val data = effectPlayer.processImage(
            EffectPlayerConverter.convert(fullImageDataParams),
            EffectPlayerConverter.convert(pixelFormatType),
            EffectPlayerConverter.convert(processImageParams)
        )
        // The inner buffer may be null and is returned unchanged.
        return data.data
    }

    override fun clearEffects() {
        // The listener is detached before the load, so the previous caller is not told about this
        // load.
        removeEffectActivatedListener()
        // This is a synchronous load, unlike reset(), which passes the same empty path to
        // loadAsync.
        effectManager.load("")
    }

    override fun setImage(fullImageDataParams: FullImageDataParams) {
        effectPlayer.pushFrame(EffectPlayerConverter.convert(fullImageDataParams))
    }

    override fun setImageAt(fullImageDataParams: FullImageDataParams, frameNumber: Long) {
        effectPlayer.pushFrameWithNumber(EffectPlayerConverter.convert(fullImageDataParams), frameNumber)
    }

    override fun setCameraConfig(consistencyMode: ExecutionMode) {
        effectPlayer.setRenderConsistencyMode(EffectPlayerConverter.convert(consistencyMode))
    }

    override fun setFrameParams(textOnMaskInfo: TextOnMaskInfo) {
        // This does nothing when no effect is current.
        val currentEffect: Effect? = effectManager.current()
        currentEffect?.callJsMethod("setTextOnMask", textOnMaskInfo.toJson())
    }

    override fun loadEffect(path: String) {
        effectManager.load(path)
    }

    override fun loadEffectWithListener(path: String, listener: EffectActivationListener?) {
        // Only one listener added by this wrapper is registered at a time. A null listener just
        // removes the previous one.
        removeEffectActivatedListener()
        if (listener != null) {
            val activatedListener = EffectActivatedListener {
                notifyEffectActivated(listener, it)
            }
            effectActivatedListener = activatedListener
            // It is registered before loadAsync starts, so an activation from this load cannot be
            // missed.
            effectManager.addEffectActivatedListener(activatedListener)
        }
        effectManager.loadAsync(path)
    }

    override fun setParameter(methodName: String, params: String) {
        val currentEffect: Effect? = effectManager.current()
        currentEffect?.callJsMethod(methodName, params)
    }

    /**
     * Reads effect metadata without loading the effect; without any, the effect uses neither
     * background separation nor touches. The path is also parsed as a Uri to get the record
     * duration.
     */
    override fun getEffect(path: String): ArEffectInfo {
        val effectInfo = EffectInfoFinder.findEffectInfo(path)
        val effectUri = Uri.parse(path)
        return ArEffectInfo(
            path,
            effectInfo?.usesBgSeparation ?: false,
            effectInfo?.usesTouches ?: false,
            effectDuration = effectConfigParser.getRecordDuration(effectUri)
        )
    }

    override fun reset() {
        removeEffectActivatedListener()
        effectManager.loadAsync("")
    }

    private fun removeEffectActivatedListener() {
        effectActivatedListener?.let {
            effectManager.removeEffectActivatedListener(it)
        }
    }

    override fun captureBlit(width: Int, height: Int) {
        effectPlayer.captureBlit(width, height)
    }

    override fun draw(): Long {
        return effectPlayer.draw()
    }

    override fun playbackPause() {
        effectPlayer.playbackPause()
    }

    override fun playbackPlay() {
        effectPlayer.playbackPlay()
    }

    override fun playbackStop() {
        effectPlayer.playbackStop()
    }

    /**
     * This always returns null for any size.
     */
    override fun readPixels(w: Int, h: Int): ByteBuffer? {
        // Reading pixels is not supported.
        return null
    }

    override fun setEffectSize(width: Int, height: Int) {
        effectManager.setEffectSize(width, height)
    }

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) {
        effectPlayer.setExternalCameraTexture(textureId, width, height)
    }

    override fun setUseExtCamTex(useExternalCamTex: Boolean) {
        effectPlayer.setUseExtCamTex(useExternalCamTex)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        effectPlayer.surfaceChanged(width, height)
    }

    override fun surfaceCreated(width: Int, height: Int) {
        effectPlayer.surfaceCreated(width, height)
    }

    override fun surfaceDestroyed() {
        effectPlayer.surfaceDestroyed()
    }
}
