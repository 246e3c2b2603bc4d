/*
 * Builds a Koin module that binds the editor SDK's extension points to app implementations and
 * fixed settings, covering effects, music picking, filter and mask ordering, saving, aspect ratio,
 * durations and export. Each single yields one shared instance per container, while the two
 * factory bindings create a new object on every lookup. Several bindings pull their constructor
 * arguments from other definitions, some by the named qualifiers exportDir, ioDispatcher and
 * backendArEffectsRepository, so those must exist in the same Koin context.
 */
package com.dordarix.chatterstreams.di

import androidx.fragment.app.Fragment
import app.editor.objecteditor.items.ObjectEditorConfig
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserLauncher
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.editor.model.ExtensionMode
import com.fenriro.sdk.effects.repository.ArEffectsRepositoryProvider
import com.fenriro.sdk.export.ForegroundExportFlowManager
import com.fenriro.sdk.export.FrameSplitter
import com.fenriro.sdk.export.ExportStateHolder
import com.fenriro.sdk.veui.data.EditorConfig
import com.dordarix.chatterstreams.editor.export.ExportHelper
import com.dordarix.chatterstreams.editor.export.ResolutionProvider
import com.dordarix.chatterstreams.editor.providers.ColorFilterOrderProvider
import com.dordarix.chatterstreams.editor.providers.MaskOrderProvider
import org.koin.core.qualifier.named
import org.koin.dsl.module

class DependencyModule {

    /**
     * Loaded last, so each SDK binding here replaces an existing definition of the same type and
     * qualifier (Koin allows that by default).
     */
    val dependencyModule = module {

        // createdAtStart makes Koin build this eagerly when the container starts, so a missing
        // backendArEffectsRepository or ioDispatcher definition fails at startup instead of on
        // first use.
        single<ArEffectsRepositoryProvider>(createdAtStart = true) {
            ArEffectsRepositoryProvider(get(named("backendArEffectsRepository")), get(named("ioDispatcher")))
        }

        single<ScreenComponent<TrackData, Fragment>>(named("musicTrackProvider")) {
            AudioBrowserLauncher()
        }

        single<ExtensionMode> { ExtensionMode.EXTENDED }

        single<StringListProvider>(named("colorFilterOrderProvider")) { ColorFilterOrderProvider() }

        single<StringListProvider>(named("maskOrderProvider")) { MaskOrderProvider() }

        factory<SaveMode> { SaveMode.ENABLED_ASK_TO_SAVE }

        // A fresh ExportHelper per request; its second and third arguments are resolved by type
        // alone.
        factory<FrameSplitter> { ExportHelper(get(named("exportDir")), get(), get()) }

        single<AspectRatioProvider> {
            object : AspectRatioProvider {
                // 9:16
                override fun provide(): AspectRatio = AspectRatio(0.5625)
            }
        }

        single<EditorConfig> { EditorConfig(1500) }

        single<ObjectEditorConfig> { ObjectEditorConfig(effectDefaultDuration = 2000) }

        single<ResolutionProvider> {
            object : ResolutionProvider {
                /**
                 * Read once, when this single is first created; the !! throws if the performance
                 * source returns no performance class, so resolving ResolutionProvider fails.
                 */
                override val resolution = get<PerformanceSource>().getPerformanceClass()!!.optimalResolution
            }
        }

        single<ExportStateHolder> {
            // The literal true sits positionally between exportDir and seven type-resolved
            // arguments, so reordering constructor parameters silently changes what it sets.
            ForegroundExportFlowManager(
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
