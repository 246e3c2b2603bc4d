/*
 * Robolectric test that opens the text editor over a stub host activity for an existing text
 * effect, retypes its text, presses back, and checks what the host receives. The host should get
 * one deselected effect with the same uuid and the new text. That effect's box should take the
 * width of the new bitmap and stay centred where the old box was. The host should also get one
 * clear() call, and the editor should be gone. Koin supplies the palette and the editor view model
 * before the fragment is added, and tearDown stops Koin so each test can start it afresh.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.graphics.Bitmap
import android.os.Looper
import android.os.ParcelUuid
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.k.n.palette.ColorPalette
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.IndexSelector
import com.fenriro.sdk.veui.ui.ObjectEffectListener
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.unused
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class TextEditorFragmentTest {

    /** The editor screen that hosts the text editor and gets its result. */
    class Host : FragmentActivity(), ObjectEffectListener {
        /**
         * Collects every effect the fragment hands back; the test expects exactly one entry.
         */
        val deselected = mutableListOf<ObjectEffect.TextEffect>()
        /**
         * Counts clear() calls; the test expects exactly one after the editor closes.
         */
        var cleared = 0
        override fun showPreview(bitmap: Bitmap, params: TextOnVideoAppearanceParams, padding: Float) = Unit
        override fun onEffectSelected(textSticker: ObjectEffect.TextEffect) = Unit
        override fun onEffectDeselected(textSticker: ObjectEffect.TextEffect) {
            deselected += textSticker
        }
        override fun clear() {
            cleared++
        }
    }

    private companion object {
        /**
         * Minimal license JSON for building an ApiKeyProvider; the `!!` below makes the test fail
         * at once if it stops parsing.
         */
        const val LICENSE =
            """{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"supportsAudioBrowser":true}}"""
    }

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        // The test body calls startKoin, and a second startKoin while Koin is still running
        // throws, so every test must stop it here.
        stopKoin()
    }

    /**
     * Builds a real EditorViewModel from the collaborators that the text flow touches, and passes
     * unused() for the rest.
     */
    private fun editorViewModel(): EditorViewModel {
        val context = RuntimeEnvironment.getApplication()
        val editorConfig = EditorConfig()
        // The TemporaryFolder rule deletes this file after the test, so it can back the
        // EffectsViewModel cache directory without leaving anything behind.
        val sessionFile = folder.newFile("session.txt")
        return EditorViewModel(
            context,
            EditorAREffectHandler(context, 0, null, unused(), unused(), unused(), unused()),
            unused(), unused(), unused(),
            editorConfig,
            EditorEffects(),
            ApiKeyProvider(editorConfig, LicenseJsonSerializer.deserialize(LICENSE)!!),
            unused(), unused(), unused(), unused(), unused(), unused(),
            EditorStateHolder(),
            unused(), unused(), unused(),
            SaveMode.values().first(),
            ScaleMode.values().first(),
            EffectsViewModel(object : CacheDirectoryProvider {
                override fun getCacheDirectory() = sessionFile
            }),
            unused(),
            ThumbCollectorCache(context)
        )
    }

    @Test
    fun editedTextComesBackAsTheSameEffectRecentred() {
        val palette = ColorPalette()
        val viewModel = editorViewModel()
        // Registered before the fragment is added, so the fragment's lookups for IndexSelector and
        // the view model resolve to these instances.
        startKoin {
            modules(module {
                single<IndexSelector> { palette }
                viewModel { viewModel }
            })
        }
        // Random id; the edited effect is matched to the old one only through this uuid.
        val uuid = ParcelUuid(UUID.randomUUID())
        // The box is x 100, y 200, width 200, height 50, so its centre is (100 + 200/2, 200 +
        // 50/2) = (200, 225), and the 200x50 bitmap matches that box.
        val old = ObjectEffect.TextEffect(
            uuid, 0L, 3000L, 0, ObjectEffectCoordinatesParams(100f, 200f, 200f, 50f, 1f, 0f),
            appearanceParams = TextOnVideoAppearanceParams(
                "Old", 0, palette.selectedIndex, palette.getPositionFor(palette.selectedIndex, true), 0, false
            ),
            bitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)
        )
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        // The effect is set before the fragment is added, so the input opens holding "Old".
        val fragment = TextEditorFragment.newInstance().apply { setCurrentEffect(old) }
        // Tagged and put on the back stack, so a back press pops it and the final tag lookup can
        // prove it closed.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, "TextOnVideoFragment")
            .addToBackStack("TextOnVideoFragment")
            .commit()
        // Runs the pending commit, so the fragment's view exists before it is queried.
        shadowOf(Looper.getMainLooper()).idle()
        val input = fragment.requireView().findViewById<EditText>(R.id.editorTextInputText)
        assertEquals("Old", input.text.toString())

        input.setText("Hello")
        // Advances the looper clock by a second, so work that the text change posted with a delay
        // runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Back press is the path that hands the edited effect to the host.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails on zero or on several callbacks, so the effect must be returned exactly
        // once.
        val edited = activity.deselected.single()
        assertEquals(uuid, edited.uuid)
        assertEquals("Hello", edited.appearanceParams.text)
        // The new bitmap keeps the old centre (200, 225).
        assertEquals(edited.bitmap.width.toFloat(), edited.coordinatesParams.width)
        assertEquals(200f, edited.coordinatesParams.x + edited.coordinatesParams.width / 2f, 0.01f)
        assertEquals(225f, edited.coordinatesParams.y + edited.coordinatesParams.height / 2f, 0.01f)
        // Exactly one clear() call is expected when the editor closes.
        assertEquals(1, activity.cleared)
        assertNull(activity.supportFragmentManager.findFragmentByTag("TextOnVideoFragment"))
    }
}
