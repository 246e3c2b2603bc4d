/*
 * Robolectric test of ObjectEffectEditorViewModel for a text effect. The view model is built from
 * proxies plus a real EffectStackManager, configs and ThumbCollectorCache. It is told through
 * initEffectData to edit TextEffect and prepared with one 10 s video. The test then polls until
 * stateLiveData is set, adds a text effect from a bitmap, hands back a moved copy through
 * updateEffect and finally discards all changes.
 */
package app.timeline.objecteditor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Vibrator
import android.util.Size
import android.view.SurfaceHolder
import app.editor.objecteditor.items.ObjectEditorConfig
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.EffectStackManager
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ObjectEffectEditorViewModelTest {

    /**
     * A file in a fresh temporary directory that is never created, so the session starts empty.
     * Every proxy returns this same File, so whatever one collaborator writes there another can
     * read.
     */
    private val sessionFile: File = File(Files.createTempDirectory("objects").toFile(), "session.txt")

    /** A collaborator the test doesn't look at: it answers an empty value. */
    private inline fun <reified T> collaborator(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
            when (method.returnType) {
                // Same defaults as the music test's proxy, but nothing is recorded and File
                // answers with the shared sessionFile.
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

    @Test
    fun textEffectIsAddedAtThePlayheadAndMovedOnTheTimeline() {
        val context: Context = RuntimeEnvironment.getApplication()
        val viewModel = ObjectEffectEditorViewModel(
            context, collaborator(), collaborator(), EffectStackManager(), collaborator(),
            context.getSystemService(Vibrator::class.java), collaborator(), collaborator(), collaborator(),
            ScaleMode.values().first(), collaborator(), EditorConfig(), collaborator(), ObjectEditorConfig(),
            collaborator(), collaborator(), ThumbCollectorCache(context)
        )
        // Set before prepare, with null as its first value and TextEffect as the class.
        viewModel.initEffectData = ObjectEffectEditorViewModel.ObjectEffectData(null, ObjectEffect.TextEffect::class.java)
        viewModel.prepare(
            collaborator<SurfaceHolder>(),
            listOf(
                VideoRecordRange(
                    durationMs = 10_000, speed = 1F, sourceUri = Uri.parse("file:///v.mp4"),
                    drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
                )
            )
        )
        // The empty session is restored in the background; with no text effect the editor asks for one.
        repeat(100) { if (viewModel.stateLiveData.value == null) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        // The loop waits at most 100 rounds of 20 ms, about 2 s, idling the main looper each round
        // so posted results can reach stateLiveData.
        assertTrue(viewModel.stateLiveData.value != null)

        viewModel.addEffectFromBitmap(
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888),
            TextOnVideoAppearanceParams("Hi", 0, 0, 0, 0, false),
            1f
        )
        // single() also proves that adding made exactly one effect.
        val added = viewModel.effects.single() as ObjectEffect.TextEffect
        // Placed at the playhead on the first free track for the default 3 s, and selected.
        assertEquals(listOf(0L, 3_000L, 0L), listOf(added.startOnTimelineMs, added.effectDurationMs, added.getLayerIndex().toLong()))
        assertEquals(added, viewModel.selectedEffectLiveData.value)

        // The timeline hands back the dragged effect: it replaces the old one and stays selected.
        val moved = added.copy(startOnTimelineMs = 2_000, timelineIndex = 1)
        // updateEffect reports true when it takes the new version.
        assertTrue(viewModel.updateEffect(moved))
        // The moved copy replaces the original instead of being appended, so the list still has
        // one element.
        assertEquals(listOf(moved), viewModel.effects)
        assertEquals(moved, viewModel.selectedEffectLiveData.value)
        assertTrue(viewModel.getHasChanges())

        // Discarding goes back to the empty restored session, dropping the added effect too.
        viewModel.discardChanges()
        assertEquals(emptyList<ObjectEffect>(), viewModel.effects)
    }
}
