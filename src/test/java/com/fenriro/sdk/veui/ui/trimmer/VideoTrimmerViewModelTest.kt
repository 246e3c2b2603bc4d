/*
 * Drives VideoTrimmerViewModel directly, with every collaborator it only hands work to replaced by
 * dynamic proxies, and checks split, delete and Done on two ranges, then how TrimmerErrorViewModel
 * turns export failures into messages. The first test starts Koin before building the view model,
 * and tearDown stops it after each test. It observes videoRangesWithTransitions before setting the
 * ranges. It subscribes to exportResult before Done, so both Started and the final state are
 * recorded in order.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.net.Uri
import android.os.Vibrator
import android.util.Size
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.DefaultAspectRatioProvider
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TrimmerAction
import com.fenriro.sdk.editor.state.AspectViewModel
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.veui.data.DefaultAspectSettingsProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.InvalidArgumentException
import com.fenriro.sdk.veui.ui.TrimmerErrorViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.ExportState
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

@RunWith(RobolectricTestRunner::class)
class VideoTrimmerViewModelTest {

    /**
     * Every File-typed call on a fake points into this temp directory; JUnit builds a new test
     * instance per test, so each test gets its own directory.
     */
    private val dir: File = Files.createTempDirectory("trimmer").toFile()

    /** Outside pieces the trimmer only hands work to: only hasEnoughSpace answers true, the session file lies in a temp dir. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            when (m.returnType) {
                // Every other Boolean method answers false, so only a space check passes.
                Boolean::class.javaPrimitiveType -> m.name == "hasEnoughSpace"
                // getCacheDirectory gets a file inside dir; any other File call gets dir itself.
                File::class.java -> if (m.name == "getCacheDirectory") File(dir, "session.txt") else dir
                // Size and resolution-preset calls get fixed answers, 1080x1920 and FHD; any other
                // return type gets null.
                Size::class.java -> Size(1080, 1920)
                OutputResolution.ResolutionPreset::class.java -> OutputResolution.ResolutionPreset.FHD
                else -> null
            }
        } as T

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each duration yields its own URI, so the 6 s and 4 s ranges point at different sources.
     */
    private fun range(durationMs: Long) = VideoRecordRange(
        durationMs = durationMs, speed = 1f, sourceUri = Uri.parse("file:///missing$durationMs.mp4"),
        drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
    )

    @Test
    fun splitThenDeleteAndDoneHandsOnTheEditedRanges() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The Original aspect reads its default ratio and the context through Koin.
        startKoin {
            modules(module {
                single<Context> { context }
                single<AspectRatioProvider> { DefaultAspectRatioProvider() }
            })
        }
        val storage = fake<EditorStorage>()
        val aspects = DefaultAspectSettingsProvider()
        // Most arguments are proxies. The pieces that carry values are the 5_000 ms minimum total,
        // the aspect provider shared with AspectViewModel, a medium performance class, the system
        // vibrator and the thumb cache.
        val viewModel = VideoTrimmerViewModel(
            context, fake(), storage, fake(), EditorConfig(minTotalVideoDurationMs = 5_000L), fake(), fake(), fake(),
            fake(), fake(), fake(), aspects, object : PerformanceSource {
                override fun getPerformanceClass() = PerformanceClass.PERF_C3_MEDIUM
            }, context.getSystemService(Vibrator::class.java), DurationFormatter(), AspectViewModel(storage, aspects),
            fake(), ItemIndex(), MediaDuration(false), MediaDuration(), false, ThumbCollectorCache(context)
        )
        // The mediator holds the ranges only while observed, as the fragment does.
        viewModel.videoRangesWithTransitions.observeForever { }
        // Together 10 s: the 6 s clip first, then the 4 s one.
        val first = range(6_000)
        val second = range(4_000)
        viewModel.setVideoRanges(listOf(first, second), fromDraft = false, isSessionRestore = false)

        viewModel.playbackPosition.value = 2_500L
        viewModel.applyAction(TrimmerAction.SPLIT)
        // The first element of the value holds the ranges. Split cut only the first clip, at the
        // 2_500 ms playhead, and the tail starts one millisecond later at 2_501.
        val split = viewModel.videoRangesWithTransitions.value!!.first
        assertEquals(listOf(0L to 2_500L, 2_501L to 6_000L, 0L to 4_000L), split.map { it.playFromMs to it.playToMs })

        // The selection stays on the first clip: deleting it leaves the tail and the second clip.
        viewModel.applyAction(TrimmerAction.DELETE)
        val left = viewModel.videoRangesWithTransitions.value!!.first
        assertEquals(listOf(split[1].mediaId, second.mediaId), left.map { it.mediaId })

        // Stores each consumable's payload in arrival order.
        val states = mutableListOf<ExportState>()
        viewModel.exportResult.observeForever { states += it.value }
        viewModel.onDoneClicked()
        // Lets the work Done posted to the main thread finish before the states are compared.
        ShadowLooper.idleMainLooper()
        // Without re-encoding the edited ranges come straight back; Started precedes Success.
        assertEquals(listOf(ExportState.Started, ExportState.Success(left, null)), states)

        // Deleting down to the 4 s clip breaks the 5 s minimum: Done reports an invalid duration.
        viewModel.applyAction(TrimmerAction.DELETE)
        // Only the 4 s clip is left, which is under the 5_000 ms minimum; the failure is in the
        // list without idling the looper.
        viewModel.onDoneClicked()
        assertTrue((states.last() as ExportState.Failure).reason is InvalidArgumentException)
    }

    @Test
    fun errorViewModelTurnsExportFailuresIntoMessages() {
        val failures = mutableListOf<TrimmerErrorViewModel.Failure>()
        // Overrides showFailure to collect failures instead of showing them; 2_500 and 60_900 ms
        // are the limits the duration message quotes.
        val errors = object : TrimmerErrorViewModel(RuntimeEnvironment.getApplication(), 2_500L, 60_900L) {
            override fun showFailure(error: Failure) {
                failures += error
            }
        }
        // Each state is wrapped in a ConsumableValue, as exportResult carries it.
        errors.onChanged(ConsumableValue(ExportState.Failure(InvalidArgumentException())))
        errors.onChanged(ConsumableValue(ExportState.Failure(com.fenriro.sdk.veui.data.InvalidInputException())))

        // The limits are shown in whole seconds, truncated.
        assertEquals("Pick between 2 and 60 seconds", failures[0].message)
        // An invalid duration keeps the current edit, while invalid input has no message and asks
        // for a reset.
        assertEquals(false, failures[0].requireReset)
        assertNull(failures[1].message)
        assertTrue(failures[1].requireReset)
    }
}
