/*
 * Builds a ForegroundExportFlowManager from the real export parts and checks how an export with no
 * clips ends. flowManager wires the task, the data provider and the manager together. The test
 * hands the parameters to setListener, which sets the export off. awaitFinalState then polls the
 * manager's state, idling the main looper, until the state reaches Success or Error.
 */
package com.fenriro.sdk.export

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.config.CoverPictureSaver
import com.fenriro.sdk.config.ObjectToFileManager
import com.fenriro.sdk.config.SessionFileProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassDetector
import com.fenriro.sdk.core.data.SessionStorageFactory
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.media.DefaultAspectRatioProvider
import com.fenriro.sdk.core.media2.CodecProfile
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.decode.VideoDecoderFactory
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoSizeResolver
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.export2.ExportDataProvider
import com.fenriro.sdk.export2.ExportTask
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportFlowTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a new manager on each call, with the given directory as the export destination.
     */
    private fun flowManager(exportDir: File): ForegroundExportFlowManager {
        val draftFiles = SessionStorageFactory(context, UriConverter())
        // Nothing is drawn in this test: the export stops before any frame.
        val maskFactory = object : MaskRendererFactory {
            // error() throws IllegalStateException, so any attempt to draw a mask would end the
            // export at once instead of passing silently.
            override fun createRenderer(width: Int, height: Int, originMode: ExecutionMode) = error("no effects to draw")
            override fun isSupported() = false
        }
        val performance = HardwareClassDetector()
        // The codec settings live in the editor_settings preferences, with CodecProfile.HEVC
        // handed to the storage.
        val exportTask = ExportTask(
            VideoDecoderFactory, maskFactory, GifMaker(FFmpegExecutor(context)),
            CodecConfigStorage(context.getSharedPreferences("editor_settings", Context.MODE_PRIVATE), CodecProfile.HEVC),
            MediaDuration()
        )
        val provider = ExportDataProvider(
            context, CoverPictureSaver(ObjectToFileManager(draftFiles)), 500L, exportTask, maskFactory,
            VideoDecoderFactory, ExportPreviewImpl(Uri.fromFile(exportDir), context, MediaFileNameHelper()),
            VideoSizeResolver(DefaultAspectRatioProvider()), performance
        )
        return ForegroundExportFlowManager(
            provider, SessionFileProvider(draftFiles), NoOpExportListener(), Uri.fromFile(exportDir),
            MediaFileNameHelper(), false, NoOpSuspendSink(), ExportErrorMapper(), DefaultExportInteractor()
        )
    }

    private fun awaitFinalState(manager: ForegroundExportFlowManager): ExportResult2 {
        // At most 20 s of 20 ms rounds, about a thousand polls, before the test fails with "export
        // did not finish".
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Main-thread work runs only when Robolectric's paused looper is idled, so each round
            // lets posted state updates through.
            shadowOf(Looper.getMainLooper()).idle()
            val state = manager.getState().value
            // Any other state keeps the loop going; the first terminal one is returned.
            if (state is ExportResult2.Success || state is ExportResult2.Error) return state
            Thread.sleep(20)
        }
        error("export did not finish")
    }

    @Test
    fun exportWithoutACoverFrameEndsInAPreviewError() {
        val manager = flowManager(File(folder.root, "export"))
        // Empty ranges and an empty effect stack leave nothing to decode or draw.
        manager.setListener(
            ExportTaskParams(
                videoRanges = VideoRangeList(emptyList()),
                effects = EffectStacks(),
                musicEffects = emptyList(),
                videoVolume = 1f,
                coverFrameSize = Size(90, 160),
                aspect = AspectRatio(9.0 / 16)
            )
        )
        // With no frame to make a cover from, the manager ends in PREVIEW_ERROR; assertEquals
        // compares the states by equals.
        assertEquals(ExportResult2.Error(ExportError.PREVIEW_ERROR), awaitFinalState(manager))
    }
}
