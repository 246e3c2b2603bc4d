/*
 * Koin module wiring the player: each VideoPlayer request builds a FenriroVideoPlayer from the
 * injected MaskRendererFactory, ItemIndex, the shared Engine and the Android context.
 */
package com.fenriro.sdk.player.di

import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.player.PlayerType
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.effects.Engine
import com.fenriro.sdk.effects.FenriroVideoPlayer
import com.fenriro.sdk.decoding.pipeline.ContextSyncFactory
import com.fenriro.sdk.effects.music.PlayerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

class PlayerModule {
    val module = module {
        // factory, so each injection builds a new FenriroVideoPlayer; the Engine inside comes from
        // the single below.
        factory<VideoPlayer>(qualifier = null) {
            FenriroVideoPlayer(
                maskRendererFactory = get<MaskRendererFactory>(),
                durationHelper = get<ItemIndex>(),
                playerWrapperFactory = get<Engine>(),
                context = androidContext()
            )
        }
        // Always yields EXO here, which decides which Engine the single below builds.
        factory<PlayerType> { PlayerType.EXO }
        // Built once on first request and then shared by every player; EXO gives PlayerFactory and
        // AV gives ContextSyncFactory, both bound as Engine.
        single<Engine> {
            when (get<PlayerType>()) {
                PlayerType.EXO -> PlayerFactory(context = androidContext())
                PlayerType.AV -> ContextSyncFactory(context = androidContext())
            }
        }
    }
}
