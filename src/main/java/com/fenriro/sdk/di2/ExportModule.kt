/*
 * Registers the export feature's Koin bindings: singletons for the export state holder,
 * notification tag, task, error mapper, listener and codec settings, and factories that build a
 * new repository and preview splitter on each request. Bindings share values by qualifier: the
 * "exportDir" Uri feeds both the state holder and the preview splitter, and
 * "exportPreviewOffsetMs" feeds the repository. An Android context must be registered with Koin
 * before the directory or preferences bindings are resolved.
 */
package com.fenriro.sdk.di2

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.export.CodecConfigStorage
import com.fenriro.sdk.export.DefaultExportInteractor
import com.fenriro.sdk.export.ErrorMapper
import com.fenriro.sdk.export.ExportErrorMapper
import com.fenriro.sdk.export.ExportEventListener
import com.fenriro.sdk.export.ExportStateHolder
import com.fenriro.sdk.export.ExportNotificationChannel
import com.fenriro.sdk.export.ExportTag
import com.fenriro.sdk.export.ExportPreviewImpl
import com.fenriro.sdk.export.ForegroundExportFlowManager
import com.fenriro.sdk.export.FrameSplitter
import com.fenriro.sdk.export.NoOpExportListener
import com.fenriro.sdk.export.NoOpSuspendSink
import com.fenriro.sdk.export.ResultSource
import com.fenriro.sdk.export.SuspendSink
import com.fenriro.sdk.export2.ExportDataProvider
import com.fenriro.sdk.export2.ExportRepository
import com.fenriro.sdk.export2.ExportTask
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

class  ExportModule {

    val module = module {

        // Unqualified get() calls are matched by parameter type, and the literal false is passed
        // as the sixth argument.
        single<ExportStateHolder> { ForegroundExportFlowManager(
            get(),
            get(),
            get(),
            get(named("exportDir")),
            get(),
            false,
            get(),
            get(),
            get()
        ) }

        single(named("exportPreviewOffsetMs")) {
            500L
        }

        single(named("slideShowSourceVideoDurationMs")) {2000L}

        // Builds the "export" subpath under the app's external files directory;
        // getExternalFilesDir returns null when external storage is unavailable, so resolving this
        // binding then throws.
        single<Uri>(named("exportDir")) {
            val exportDir = (get<Context>().getExternalFilesDir("")?.toUri())
                ?.buildUpon()
                ?.appendPath("export")
                ?.build()

            exportDir
                ?: throw NullPointerException("exportDir should't be null!")
        }
        single<ExportTag> { ExportNotificationChannel(get(), get()) }

        single<SuspendSink> {
            NoOpSuspendSink()
        }

        // The fifth argument is matched by the "videoDurationExtractor" qualifier, not by type.
        single { ExportTask(
            get(),
            get(),
            get(),
            get(),
            get(named("videoDurationExtractor"))
        ) }
        // Each injection creates a new ExportDataProvider; its third argument gets the 500 ms
        // preview offset.
        factory<ExportRepository> {
            ExportDataProvider(
                get(),
                get(),
                get(named("exportPreviewOffsetMs")),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }

        factory<FrameSplitter> {
            ExportPreviewImpl(get(named("exportDir")),
                get(), get())
        }

        single<ExportEventListener> { NoOpExportListener()}

        single<ErrorMapper> { ExportErrorMapper() }

        single<ResultSource> { DefaultExportInteractor() }

        // Codec settings are stored in the app-private "editor_settings" shared preferences file.
        single {
            CodecConfigStorage(androidContext().getSharedPreferences(
                "editor_settings", Context.MODE_PRIVATE), get())
        }
    }
}
