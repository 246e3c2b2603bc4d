/*
 * Starts the SDK's Koin container and checks which player objects it hands out. By default it
 * gives a FenriroVideoPlayer for VideoPlayer and an Engine whose type is an ExoVideoPlayer. Once a
 * PlayerType.AV binding overrides the default, the Engine's type is a MultiTrackPlayer. tearDown
 * stops Koin and clears the license so the next test starts from nothing.
 */
package com.fenriro.sdk.player.di

import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.decoding.pipeline.MultiTrackPlayer
import com.fenriro.sdk.effects.Engine
import com.fenriro.sdk.effects.FenriroVideoPlayer
import com.fenriro.sdk.effects.music.ExoVideoPlayer
import com.fenriro.sdk.player.PlayerType
import com.fenriro.sdk.player.VideoPlayer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerModuleTest {

    @After
    fun tearDown() {
        // Stopping here as well covers a test that fails before its own stopKoin, so no running
        // container is left for the next start.
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun startHandsOutAVideoPlayerOnTheEngineThatThePlayerTypeNames() {
        // The player's mask renderers come from the effect player, which the license gates.
        TestLicense.place()
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        assertTrue(koin.get<VideoPlayer>() is FenriroVideoPlayer)
        // Each engine that getType builds is released at once, since only its class is checked.
        assertTrue(koin.get<Engine>().getType().also { it.release() } is ExoVideoPlayer)

        // The first container is stopped so that the second start builds a fresh one for the
        // override below.
        stopKoin()
        val av = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        // override = true lets this factory replace the PlayerType binding that the start
        // registered.
        av.loadModules(listOf(module(override = true) { factory { PlayerType.AV } }))
        assertTrue(av.get<Engine>().getType().also { it.release() } is MultiTrackPlayer)
    }
}
