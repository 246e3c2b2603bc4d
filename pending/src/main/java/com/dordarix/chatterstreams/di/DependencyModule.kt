package com.dordarix.chatterstreams.di

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.AspectRatio
import com.dordarix.chatterstreams.editor.export.ExportHelper
import com.dordarix.chatterstreams.editor.export.ResolutionProvider
import com.dordarix.chatterstreams.editor.providers.ColorFilterOrderProvider
import com.dordarix.chatterstreams.editor.providers.DefaultItem
import com.dordarix.chatterstreams.editor.providers.ItemProcessor
import com.dordarix.chatterstreams.editor.providers.MaskOrderProvider
import org.koin.core.qualifier.named
import org.koin.dsl.module

class DependencyModule {

    /**
     * Each SDK binding sets override = true so it can replace an existing definition of the same
     * type and qualifier.
     */
    val dependencyModule = module {

        factory<com.fenriro.sdk.j.g.g.g_2>(override = true) { ItemProcessor() }

        factory<com.fenriro.sdk.c.i.l_2>(override = true) { DefaultItem() }

        // createdAtStart builds this singleton as soon as Koin starts, so both named dependencies
        // must already be resolvable then.
        single<com.fenriro.sdk.a.a.a.b>(createdAtStart = true, override = true) {
            com.fenriro.sdk.a.a.a.b(get(named("backendArEffectsRepository")), get(named("ioDispatcher")))
        }

        single<com.fenriro.sdk.core.m0.m_2<com.fenriro.sdk.core.data.j0, Fragment>>(named("musicTrackProvider"), override = true) {
            com.fenriro.sdk.b.h.b()
        }

        single<com.fenriro.sdk.k.n.d>(override = true) { com.fenriro.sdk.k.n.d.EXTENDED }

        single<com.fenriro.sdk.c.i.j_2>(override = true) { com.fenriro.sdk.c.j.h_2() }

        // Both order providers bind the same type, so callers must request them by these exact
        // qualifiers.
        single<com.fenriro.sdk.core.data.z_2>(named("colorFilterOrderProvider"), override = true) { ColorFilterOrderProvider() }

        single<com.fenriro.sdk.core.data.z_2>(named("maskOrderProvider"), override = true) { MaskOrderProvider() }

        factory<com.fenriro.sdk.core.e0.l_2>(override = true) { com.fenriro.sdk.core.e0.l_2.ENABLED_ASK_TO_SAVE }

        factory<com.fenriro.sdk.f.b.l_2>(override = true) { ExportHelper(get(named("exportDir")), get(), get()) }

        single<com.fenriro.sdk.core.e0.g_2>(override = true) {
            object : com.fenriro.sdk.core.e0.g_2 {
                // 9:16
                override fun provide(): AspectRatio = AspectRatio(0.5625)
            }
        }

        single<com.fenriro.sdk.veui.data.j_2>(override = true) { com.fenriro.sdk.veui.data.j_2(1500) }

        single<m.a.a.a.a.a.m.h.c>(override = true) { m.a.a.a.a.a.m.h.c(effectDefaultDuration = 2000) }

        // As a single, the optimal resolution is read once, on first request, and reused
        // afterwards.
        single<ResolutionProvider> {
            object : ResolutionProvider {
                override val resolution = get<com.fenriro.sdk.core.n_2>().a().optimalResolution
            }
        }

        // Arguments are positional, so their order must match the constructor's parameters.
        single<com.fenriro.sdk.f.b.h_2>(override = true) {
            com.fenriro.sdk.f.b.t_2(
                get(),
                get(),
                get(),
                get(named("exportDir")),
                get(),
                true,
                get(),
                get(),
                get()
            )
        }
    }
}
