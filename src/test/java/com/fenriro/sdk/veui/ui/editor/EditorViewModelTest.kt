/*
 * Unit tests of EditorViewModel built by hand. Most of its collaborators are proxies from
 * unused(), a licence JSON feeds ApiKeyProvider, and a TimelineEditor proxy pushes onto and
 * removes from real EffectStacks. A temporary session file serves as EffectsViewModel's cache
 * directory and is read back through SessionJsonSerializer. The tests check that saving, removing
 * and undoing object effects keep the file and the board in step, and that a held mask becomes a
 * timed effect with the right times. Others check that a sticker gets its full-size GIF and that
 * EditorFragment shows a picked sticker. tearDown stops the Koin started by the fragment test.
 */
package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import android.view.SurfaceHolder
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.StickerEffectCreationParams
import com.fenriro.sdk.veui.ui.unused
import java.nio.ByteBuffer
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.io.File
import java.util.Stack
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class EditorViewModelTest {

    private companion object {
        /**
         * The licence JSON is deserialized for ApiKeyProvider; if it does not parse, the !! in
         * viewModel throws.
         */
        const val LICENSE =
            """{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"supportsAudioBrowser":true}}"""
    }

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Stickers with the same position and times, differing only in uuid and title.
     */
    private fun sticker(uuid: ParcelUuid, title: String) = VisualEffectParams.StickerEffectParams(
        uuid, ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
        1000L, 2000L, 0, 1L, Uri.parse("file:///gif/$title.gif"), title, false, ""
    )

    /** A timeline over real effect stacks: tracks are pushed onto and taken off them. */
    private fun timeline(stacks: EffectStacks): TimelineEditor = Proxy.newProxyInstance(
        TimelineEditor::class.java.classLoader, arrayOf(TimelineEditor::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getState" -> stacks
            "getItems" -> emptyList<Any>()
            "addTrack" -> when (val track = args[0]) {
                is VisualEffect -> stacks.getVisualStack().push(track)
                is SpeedEffect -> stacks.getSpeedStack().push(track)
                else -> null
            }
            "removeTrack" -> {
                // removeTrack may receive the effect or just its uuid; either way, that uuid is
                // removed from both stacks.
                val uuid = (args[0] as? TimedEffect<*>)?.uuid ?: args[0]
                stacks.getVisualStack().removeIf { it.uuid == uuid }
                stacks.getSpeedStack().removeIf { it.uuid == uuid }
                null
            }
            else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        }
    } as TimelineEditor

    /**
     * Only the session file, timeline, storage and stickers repository vary between tests.
     * Everything else is an unused proxy, a fresh object, or the first value of SaveMode and
     * ScaleMode.
     */
    private fun viewModel(
        sessionFile: File,
        timelineEditor: TimelineEditor = unused(),
        editorStorage: EditorStorage = unused(),
        stickersRepository: ObjectsRepository = unused()
    ): EditorViewModel {
        val context = RuntimeEnvironment.getApplication()
        val editorConfig = EditorConfig()
        return EditorViewModel(
            context,
            EditorAREffectHandler(context, 0, null, unused(), unused(), unused(), unused()),
            editorStorage,
            stickersRepository,
            unused(),
            editorConfig,
            EditorEffects(),
            ApiKeyProvider(editorConfig, LicenseJsonSerializer.deserialize(LICENSE)!!),
            unused(),
            unused(),
            unused(),
            unused(),
            unused(),
            timelineEditor,
            EditorStateHolder(),
            unused(),
            unused(),
            unused(),
            SaveMode.values().first(),
            ScaleMode.values().first(),
            EffectsViewModel(object : CacheDirectoryProvider {
                // The session file itself is given as the cache directory, and
                // SessionJsonSerializer reads that same path back in the tests.
                override fun getCacheDirectory() = sessionFile
            }),
            unused(),
            ThumbCollectorCache(context)
        )
    }

    @Test
    fun savedEffectReachesTheSessionFileAndUndoTakesItBack() {
        val sessionFile = folder.newFile("session.txt")
        val viewModel = viewModel(sessionFile, timeline(EffectStacks()))
        val cat = ParcelUuid(UUID.randomUUID())
        val dog = ParcelUuid(UUID.randomUUID())

        viewModel.saveEffect(sticker(cat, "cat"))
        viewModel.saveEffect(sticker(dog, "dog"))
        // This reuses cat's uuid, so fox replaces cat in place and the order stays fox, dog.
        viewModel.saveEffect(sticker(cat, "fox"))
        val stored = { SessionJsonSerializer.loadEditorEffects(sessionFile).objectEffects
            .map { (it as VisualEffectParams.StickerEffectParams).title } }
        assertEquals(listOf("fox", "dog"), stored())

        // Undoing the replacing save brings back the cat version in the same slot.
        viewModel.restoreLastAction()
        assertEquals(listOf("cat", "dog"), stored())

        // The history is now: save cat, save dog, remove dog. The three undos give cat,dog, then
        // cat, then empty, with no history left.
        viewModel.removeEffect(viewModel.findEffect(dog)!!)
        viewModel.restoreLastAction()
        viewModel.restoreLastAction()
        viewModel.restoreLastAction()
        assertEquals(emptyList<String>(), stored())
        assertFalse(viewModel.hasActiveHistory())

        // An interaction has no session form; undo takes it off the board all the same.
        val poll = ObjectEffect.InteractionEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 2000L, 0, ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
            params = InteractiveElement.Interest(InterestData("music")), bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        )
        // An interaction is saved and undone; findEffect must no longer find it.
        viewModel.saveEffect(poll)
        viewModel.restoreLastAction()
        assertEquals(null, viewModel.findEffect(poll.uuid))
    }

    @Test
    fun effectHeldInThePanelIsUndoneOrAppliedToTheSession() {
        val sessionFile = folder.newFile("session.txt")
        val stacks = EffectStacks()
        val viewModel = viewModel(sessionFile, timeline(stacks))
        val ranges = listOf(
            VideoRecordRange(
                durationMs = 10_000, speed = 1F, sourceUri = Uri.parse("file:///v.mp4"),
                drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
            )
        )
        // The player is bound to a proxy surface with one 10 s gallery range.
        viewModel.bindSurfaceHolder(unused<SurfaceHolder>(), ranges)
        viewModel.checkAndPlay(2001)

        // Held from 2 s to 5 s, then taken back with undo.
        viewModel.onProgressChanged(2_000)
        viewModel.startEffect(MaskDrawableEffect(Uri.parse("file:///mask")))
        // While an effect is held, canApplyEffect is false.
        assertFalse(viewModel.canApplyEffect())
        viewModel.onProgressChanged(5_000)
        viewModel.stopEffect()
        // The held span is recorded in total time, from 2 000 to 5 000.
        assertEquals(listOf(2_000 to 5_000), stacks.getVisualStack().map { it.startTotal to it.endTotal })
        viewModel.restoreLastAction()
        assertTrue(stacks.getVisualStack().isEmpty())

        // Held again and applied: the session keeps it.
        viewModel.onProgressChanged(1_000)
        viewModel.startEffect(MaskDrawableEffect(Uri.parse("file:///mask")))
        viewModel.onProgressChanged(4_000)
        viewModel.stopEffect()
        viewModel.applyEffect(2001, Stack())
        val stored = SessionJsonSerializer.loadAllObjectEffects(sessionFile).filterIsInstance<TimedEffectParams>()
        assertEquals(1, stored.size)
        // The stored effect starts at 1 000 and lasts 4 000 - 1 000 = 3 000.
        assertEquals(1_000L to 3_000L, stored[0].startOnTimelineMs to stored[0].effectDurationMs)
    }

    @Test
    fun textTakenOffTheBoardForEditingComesBackEdited() {
        val sessionFile = folder.newFile("session.txt")
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Saving a bitmap for a uuid returns a file uri named after it, and loading any bitmap
        // returns the test bitmap.
        val storage = Proxy.newProxyInstance(EditorStorage::class.java.classLoader, arrayOf(EditorStorage::class.java)) { _, method, args ->
            when (method.name) {
                "saveBitmapForUuid" -> Uri.parse("file:///text/${args[0]}.png")
                "loadBitmap" -> bitmap
                else -> null
            }
        } as EditorStorage
        val viewModel = viewModel(sessionFile, timeline(EffectStacks()), storage)
        val text = ObjectEffect.TextEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 2000L, 0, ObjectEffectCoordinatesParams(1f, 1f, 10f, 10f, 1f, 0f),
            appearanceParams = TextOnVideoAppearanceParams("hi", 0, 0, 0, 0, false), bitmap = bitmap
        )
        viewModel.saveEffect(text)

        // The text editor opens on it (EditorFragment.onEffectSelected), then hands it back moved.
        viewModel.removeEffect(text, isUndoOperation = true)
        // Once removed, the text is not found on the board.
        assertEquals(null, viewModel.findEffect(text.uuid))
        // This findEffect overload takes the moved copy itself; afterwards the session's single
        // effect has x = 5.
        viewModel.findEffect(text.copy(coordinatesParams = ObjectEffectCoordinatesParams(5f, 5f, 10f, 10f, 1f, 0f)))

        val stored = SessionJsonSerializer.loadEditorEffects(sessionFile).objectEffects.single()
        assertEquals(5f, stored.coordinatesParams.x)
        ShadowLooper.idleMainLooper()
        // Idling the main looper lets objectEffects publish; comparing sets checks only which
        // uuids are shown.
        assertEquals(setOf(text.uuid), viewModel.objectEffects.value!!.map { it.uuid }.toSet())
    }

    @Test
    fun aStickerGetsItsFullSizeGifInItsOwnFile() {
        val gif = folder.newFile("cat.gif")
        // importFile writes the address it is given into the target file, so the file's text shows
        // what was fetched; fetchItem throws if it is called.
        val repository = object : ObjectsRepository {
            override suspend fun importFile(src: File, to: String) = src.writeText(to)
            override suspend fun fetchItem(id: String, itemType: Int) = throw UnsupportedOperationException()
        }
        val viewModel = viewModel(folder.newFile("session.txt"), timeline(EffectStacks()), stickersRepository = repository)
        val sticker = ObjectEffect.StickerEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 2000L, 0, ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
            uri = Uri.fromFile(gif), isHiRes = false, title = "cat", hiResUrl = "https://gif/cat-full"
        )
        viewModel.saveEffect(sticker)

        // Polls up to 100 times, 20 ms apart, idling the main looper, until the stored sticker
        // reports isHiRes.
        viewModel.loadHiResGifCoroutine(sticker.uuid)
        for (i in 0 until 100) {
            if ((viewModel.findEffect(sticker.uuid) as ObjectEffect.StickerEffect).isHiRes) break
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        // The board and the export read the full-size GIF from the sticker's local file.
        val shown = viewModel.findEffect(sticker.uuid) as ObjectEffect.StickerEffect
        // The uri stays the sticker's local file while isHiRes becomes true.
        assertEquals(Uri.fromFile(gif) to true, shown.uri to shown.isHiRes)
        assertEquals("https://gif/cat-full", gif.readText())
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun editorScreenShowsAPickedStickerAsApplied() {
        val sessionFile = folder.newFile("session.txt")
        // Storage answers only saveByteBuffer, with a file uri built from its first argument.
        val storage = Proxy.newProxyInstance(EditorStorage::class.java.classLoader, arrayOf(EditorStorage::class.java)) { _, method, args ->
            if (method.name == "saveByteBuffer") Uri.parse("file:///${args[0]}") else null
        } as EditorStorage
        val editorViewModel = viewModel(sessionFile, timeline(EffectStacks()), storage)
        // Koin is started with this same view model and an unused ImageLoader for the fragment to
        // resolve.
        startKoin {
            modules(module {
                viewModel { editorViewModel }
                factory { unused<ImageLoader>() }
            })
        }
        // An AppCompat theme is set before setup() creates the activity.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }
            .setup().get()
        val ranges = VideoRangeList(listOf(
            VideoRecordRange(
                durationMs = 10_000, speed = 1F, sourceUri = Uri.parse("file:///v.mp4"),
                drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
            )
        ))
        val fragment = EditorFragment.newInstance(EditorArgs(ranges))
        // commitNow attaches the fragment at once, before the main looper is idled.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        // The sticker picker hands its result to the screen.
        fragment.onResult(StickerEffectCreationParams(ByteBuffer.allocate(4), 10, 10, "https://gif/cat", "cat", "1"))
        ShadowLooper.idleMainLooper()

        val stored = SessionJsonSerializer.loadEditorEffects(sessionFile).objectEffects.single()
        assertEquals("cat", (stored as VisualEffectParams.StickerEffectParams).title)
        // The stickers button is activated once a sticker is in the session.
        assertTrue(fragment.requireView().findViewById<View>(R.id.editorStickersBtn).isActivated)
    }
}
