/*
 * Supplies an effect that draws nothing: each instance keeps its own random UUID, supplies no
 * render parameters, and every renderer it creates ignores both release and render calls.
 */
package com.fenriro.sdk.veui.data.transition

import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParamsProvider
import com.fenriro.sdk.core.effect.Effect3 as VisualEffect
import java.nio.FloatBuffer
import java.util.UUID

class TransitionEffect : VisualEffect {

    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { emptyBuffer() }

    /**
     * The cache key is the class name, so all instances share one key despite their distinct
     * UUIDs.
     */
    override fun getCacheKey(): String = this.javaClass.simpleName

    override fun getType(): Int = 8

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = NoOpEffectRenderer()

    private fun emptyBuffer(): FloatBuffer? = null

    class NoOpEffectRenderer : EffectRenderer {
        override fun release() = Unit
        override fun render(width: Int, height: Int, buffer: FloatBuffer?, startTrim: Float, endTrim: Float) = Unit
    }
}
