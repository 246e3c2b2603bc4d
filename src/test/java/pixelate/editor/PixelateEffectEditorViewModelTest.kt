/*
 * Tests PixelateEffectEditorViewModel, built mostly from dynamic-proxy collaborators; the
 * TimelineEditor proxy's calls are recorded so the tests can check which tracks were added and
 * removed. Each test prepares the view model with one 10 s gallery range and drains the main
 * looper so work posted by prepare runs. It then adds the default mask, discards changes, shifts
 * effect layers with a sticker loaded from the session file, or clicks a shape button in
 * TimelineEffectEditorFragment resolved through Koin. Koin is stopped after every test.
 */
package pixelate.editor

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.os.Vibrator
import android.util.Size
import android.view.SurfaceHolder
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.objecteditor.items.ObjectEffectViewFactory
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PixelateEffectEditorViewModelTest {

    /**
     * A fresh temp directory per test instance; every proxy returns this file from File-returning
     * methods, so the view model and SessionJsonSerializer share it.
     */
    private val sessionFile: File = File(Files.createTempDirectory("pixelate").toFile(), "session.txt")

    /** A collaborator the test doesn't look at: each call is recorded and answers an empty value. */
    private inline fun <reified T> collaborator(calls: MutableList<Pair<String, List<Any?>>> = mutableListOf()): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            // Primitive return types are matched through their TYPE classes.
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0F
                List::class.java -> emptyList<Any>()
                Size::class.java -> Size(1080, 1920)
                File::class.java -> sessionFile
                String::class.java -> method.name
                else -> if (method.name == "hashCode") System.identityHashCode(proxy) else null
            }
        } as T

    /**
     * A single 10 000 ms gallery range at speed 1, used by every test.
     */
    private val range = VideoRecordRange(
        durationMs = 10_000, speed = 1F, sourceUri = Uri.parse("file:///v.mp4"),
        drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
    )

    /**
     * Only the fourth collaborator, the TimelineEditor, records into the given list; the vibrator
     * is the context's real service, and the scale mode is the first ScaleMode value.
     */
    private fun viewModel(context: Context, timeline: MutableList<Pair<String, List<Any?>>>) =
        PixelateEffectEditorViewModel(
            context, collaborator(), collaborator(), collaborator<TimelineEditor>(timeline), collaborator(),
            context.getSystemService(Vibrator::class.java), collaborator(), collaborator(), collaborator(),
            ScaleMode.values().first(), collaborator(), ObjectEditorConfig(), collaborator(),
            thumbCollectorsCache = ThumbCollectorCache(context)
        )

    @After
    fun tearDown() {
        // Stopping Koin after every test lets the next test's startKoin run against a fresh
        // context.
        stopKoin()
    }

    @Test
    fun defaultEffectIsASquareAddedToTheTimelineAndSelected() {
        val context: Context = RuntimeEnvironment.getApplication()
        val timeline = mutableListOf<Pair<String, List<Any?>>>()
        val viewModel = viewModel(context, timeline)
        viewModel.prepare(collaborator<SurfaceHolder>(), listOf(range))
        // Idling runs the work that prepare posts before any effect is added.
        ShadowLooper.idleMainLooper()

        viewModel.addDefaultEffect()

        // single() also asserts that adding the default effect created exactly one effect.
        val effect = viewModel.effects.single() as ObjectEffect.PixelateEffect
        assertEquals(ObjectEffect.PixelateEffect.ShapeType.Square, effect.type)
        assertEquals(effect, viewModel.selectedEffectLiveData.value)
        // The old track of the same uuid goes first, then the mask starts on the timeline.
        assertEquals(listOf<Any?>(effect.uuid.uuid), timeline.last { it.first == "removeTrack" }.second)
        val track = timeline.last { it.first == "addTrack" }.second.single() as TimedEffect<*>
        assertEquals(effect.uuid.uuid, track.uuid)
    }

    @Test
    fun resettingTakesAnAddedMaskOffTheTimeline() {
        val timeline = mutableListOf<Pair<String, List<Any?>>>()
        val viewModel = viewModel(RuntimeEnvironment.getApplication(), timeline)
        viewModel.prepare(collaborator<SurfaceHolder>(), listOf(range))
        ShadowLooper.idleMainLooper()
        viewModel.addDefaultEffect()
        val effect = viewModel.effects.single()
        // The records are cleared, so the check below sees only the calls made by discardChanges.
        timeline.clear()

        viewModel.discardChanges()

        // Exactly one removeTrack call, carrying the mask's uuid.
        assertEquals(listOf<Any?>(effect.uuid.uuid), timeline.single { it.first == "removeTrack" }.second)
    }

    @Test
    fun aDragPastTheTopRowMovesTheMasksDownAndKeepsTheSessionsSticker() {
        // A sticker saved to the session file before prepare, so prepare loads it as an existing
        // effect.
        SessionJsonSerializer.saveObjectEffect(sessionFile, VisualEffectParams.StickerEffectParams(
            ParcelUuid(UUID.randomUUID()), ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
            0L, 2000L, 0, 1L, Uri.parse("file:///gif/s.gif"), "s", false, ""
        ))
        val viewModel = viewModel(RuntimeEnvironment.getApplication(), mutableListOf())
        viewModel.prepare(collaborator<SurfaceHolder>(), listOf(range))
        // Polls up to 100 times, sleeping 20 ms and idling the main looper each round, until the
        // loaded sticker appears among the effects.
        repeat(100) { if (viewModel.effects.isEmpty()) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        viewModel.addDefaultEffect()
        val mask = viewModel.effects.filterIsInstance<ObjectEffect.PixelateEffect>().single()

        // After this call the test expects the sticker to remain and the mask's layer index to be
        // one higher.
        viewModel.shiftEffectStarts(true)

        assertEquals(1, viewModel.effects.filterIsInstance<ObjectEffect.StickerEffect>().size)
        assertEquals(mask.getLayerIndex() + 1, viewModel.effects.filterIsInstance<ObjectEffect.PixelateEffect>().single().getLayerIndex())
    }

    @Test
    fun editorFragmentPutsATappedCircleOnTheTimelineAndShowsDelete() {
        val context: Context = RuntimeEnvironment.getApplication()
        val timeline = mutableListOf<Pair<String, List<Any?>>>()
        val editorViewModel = viewModel(context, timeline)
        // The Koin module supplies the view model built above, a proxy ImageLoader and the named
        // effect view adapter that the fragment resolves.
        startKoin {
            modules(module {
                viewModel { editorViewModel }
                factory<ImageLoader> { collaborator() }
                factory<EffectViewAdapter>(named("objectEffectTimelineViewProvider")) { ObjectEffectViewFactory() }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TimelineEffectEditorFragment.newInstance(VideoRangeList(listOf(range)), null), "pixelate")
            .commitNow()
        ShadowLooper.idleMainLooper()
        // The timeline asks for thumbs once it is laid out; their meta gives the video duration.
        repeat(100) { if (editorViewModel.duration == 0L) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        val view = activity.supportFragmentManager.findFragmentByTag("pixelate")!!.requireView()
        // The action buttons recycler comes from the app.editor resources, not the editor SDK's.
        val buttons = view.findViewById<RecyclerView>(app.editor.R.id.timelineEffectEditorActionButtonsRecyclerView)

        // The second button adds a circle; clicks are dropped for a while after each one.
        buttons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Idling runs the work posted by the click before the effect is inspected.
        ShadowLooper.idleMainLooper()

        val effect = editorViewModel.effects.single() as ObjectEffect.PixelateEffect
        assertEquals(ObjectEffect.PixelateEffect.ShapeType.Circle, effect.type)
        assertEquals(effect, editorViewModel.selectedEffectLiveData.value)
        // The last added track must carry the new circle's uuid.
        assertEquals(effect.uuid.uuid, (timeline.last { it.first == "addTrack" }.second.single() as TimedEffect<*>).uuid)
        // With a mask in place the delete button shows beside the two shapes.
        assertEquals(3, buttons.adapter!!.itemCount)
    }
}
