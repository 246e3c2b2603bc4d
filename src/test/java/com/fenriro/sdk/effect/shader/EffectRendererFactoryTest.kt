/*
 * Checks that EffectRendererFactory builds a PassthroughProgram for a given size. It also checks
 * that the cache key is the class name followed by the duration and the flag, so factories with
 * equal arguments share a key.
 */
package com.fenriro.sdk.effect.shader

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EffectRendererFactoryTest {

    @Test
    fun createsZoomRendererAndKeysByDurationAndDirection() {
        val effect = EffectRendererFactory(true, 500)

        val renderer = effect.createEffectRenderer(Size(320, 240))
        assertTrue(renderer is PassthroughProgram)
        renderer.release()

        // Worked: with 500 and true, the key is the class name followed by "500true".
        assertEquals(EffectRendererFactory::class.java.name + "500true", effect.cacheKey)
        assertEquals(effect.cacheKey, EffectRendererFactory(true, 500).cacheKey)
    }
}
