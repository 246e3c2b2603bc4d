/*
 * Creates an effect player through EffectPlayerFactory and wraps it in EffectPlayerWrapper with an
 * EffectConfigParser. It then drives masks written as folders that hold a config.json. The tests
 * cover reading a mask's config, loading with activation listeners, passing text-on-mask as a
 * script call, drawing a frame and clearing. They also cover the empty info given for a path with
 * no config.
 */
package com.fenriro.sdk.effectplayer

import android.graphics.Color
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.EffectActivationListener
import com.fenriro.sdk.core.params.CameraOrientation
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.effect_player.EffectPlayerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.effectplayer.StandInEffect
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class EffectPlayerWrapperTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Creates the mask folder with its config.json and returns the folder's absolute path, which
     * the wrapper uses as the effect's url.
     */
    private fun mask(name: String, config: String): String =
        File(folder.root, name).apply { mkdirs(); File(this, "config.json").writeText(config) }.absolutePath

    @Test
    fun wrapperDrivesAMaskThroughTheEffectPlayer() {
        val player = EffectPlayerFactory.createEffectPlayer(EffectPlayerConfiguration(720, 1280))!!
        val wrapper = EffectPlayerWrapper(player, EffectConfigParser())
        val beard = mask("Beard", """{"recordDuration":15}""")
        val glasses = mask("Glasses", "{}")

        // recordDuration is given in seconds and read as milliseconds: 15 becomes 15_000.
        assertEquals(15_000L, wrapper.getEffect(beard).effectDuration)

        val activated = mutableListOf<String>()
        // The listener receives the loaded path.
        wrapper.loadEffectWithListener(beard, EffectActivationListener { activated += "first:$it" })
        wrapper.setFrameParams(TextOnMaskInfo("top", "hi", Color.RED))
        val current = player.effectManager().current() as StandInEffect
        assertEquals(beard, current.url())
        // Only the start of the script call is checked, so the order of the JSON fields after
        // "area" is not fixed by the test.
        assertTrue(current.jsCalls.single().startsWith("setTextOnMask({\"area\":\"top\""))

        // A new load replaces the listener of the last one.
        wrapper.loadEffectWithListener(glasses, EffectActivationListener { activated += "second:$it" })
        // Each listener fires once with its own path, and the first is not called for the second
        // load.
        assertEquals(listOf("first:$beard", "second:$glasses"), activated)

        // A 2×2 frame at 4 bytes a pixel needs 16 bytes.
        val frame = ByteBuffer.allocateDirect(2 * 2 * 4)
        wrapper.surfaceCreated(720, 1280)
        wrapper.setImageAt(FullImageDataParams(frame, 2, 2, 8, CameraOrientation.DEG_0, false, 0), 7)
        // draw returns the timestamp, 7, that was given with the last image.
        assertEquals(7L, wrapper.draw())

        wrapper.clearEffects()
        // After clearEffects the manager has no current effect.
        assertNull(player.effectManager().current())
    }

    /** The engine knows no such effect, so the wrapper gets no effect info. */
    @Test
    fun effectWithoutConfigHasNoFeatures() {
        val player = EffectPlayerFactory.createEffectPlayer(EffectPlayerConfiguration(720, 1280))!!
        val info = EffectPlayerWrapper(player, EffectConfigParser()).getEffect(File(folder.root, "none").path)
        // A path with no config gives the defaults: no touches and zero duration.
        assertEquals(false, info.usesTouches)
        assertEquals(0L, info.effectDuration)
    }
}
