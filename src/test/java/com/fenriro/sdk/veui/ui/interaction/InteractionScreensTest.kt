package com.fenriro.sdk.veui.ui.interaction

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.InteractionColorProvider
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.editor.model.EffectStackManager
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.UiScreenFactory
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import com.fenriro.sdk.veui.ui.ItemsProvider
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
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InteractionScreensTest {

    /** Stands in for the editor screen under its tag; counts how often it is told to show itself again. */
    class EditorStandIn : BaseLayoutFragment() {
        var readyCalls = 0
        override val layoutId: Int = R.layout.item_interaction
        override val insetsTargets: Sequence<View?> = emptySequence()
        override fun onLayoutReady() {
            readyCalls++
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun startEditor(config: EditorConfig): Pair<FragmentActivity, EditorViewModel> {
        val context = RuntimeEnvironment.getApplication()
        val sessionFile = folder.newFile("session.txt")
        // License with an empty veSdk block, enough for ApiKeyProvider to be built.
        val license = """{"client_id":"test","platforms":["Android"],"veSdk":{}}"""
        val editorViewModel = EditorViewModel(
            context,
            EditorAREffectHandler(context, 0, null, unused(), unused(), unused(), unused()),
            unused(), unused(), unused(), config, EditorEffects(),
            ApiKeyProvider(config, LicenseJsonSerializer.deserialize(license)!!),
            unused(), unused(), unused(), unused(), unused(), EffectStackManager(), EditorStateHolder(),
            unused(), unused(), unused(), SaveMode.values().first(), ScaleMode.values().first(),
            EffectsViewModel(object : CacheDirectoryProvider {
                override fun getCacheDirectory() = sessionFile
            }),
            unused(), ThumbCollectorCache(context)
        )
        startKoin {
            modules(module {
                viewModel { editorViewModel }
                // The factory turns its argument into a Success state holding a single
                // InterestData.
                viewModel { InterestViewModel(UiScreenFactory { InterestState.Success(listOf(InterestData(it))) }, 0L) }
                single<ItemsProvider> { InteractionColorProvider() }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(EditorStandIn(), "EditorFragment").commitNow()
        return activity to editorViewModel
    }

    @Test
    fun donePutsThePollOnTheVideoAsAnEffectAndReturnsToTheEditor() {
        val (activity, editorViewModel) = startEditor(EditorConfig(supportsInteractionPoll = true))
        // Selects the poll kind on the view model before the screen opens.
        editorViewModel.applyEditorEffect(InteractionType.POLL)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, InteractionOnVideoFragment.newInstance(null), "InteractionOnVideoFragment")
            .addToBackStack("InteractionOnVideoFragment")
            .commit()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment")!!
        // The system hands the screen its insets; the content frame of a bare activity consumes them.
        fragment.requireView().dispatchApplyWindowInsets(WindowInsets.Builder().build())
        fragment.requireView().findViewById<EditText>(R.id.pollQuestionView).setText("Coffee?")

        // Clicks are throttled, so the tap comes well after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fragment.requireView().findViewById<View>(R.id.editorInteractionDoneBtn).performClick()
        // Gives delayed work after the click a second to run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Answers left empty take their hints.
        assertEquals(InteractiveElement.Poll("Coffee?", "Yes", "No"), editorViewModel.objectEffects.value!!.filterIsInstance<ObjectEffect.InteractionEffect>().single().params)
        assertNull(activity.supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment"))
        // Closing the screen should make the editor lay out again exactly once.
        assertEquals(1, (activity.supportFragmentManager.findFragmentByTag("EditorFragment") as EditorStandIn).readyCalls)
    }

    @Test
    fun editingAnInteractionReplacesItInsteadOfAddingOne() {
        val (activity, editorViewModel) = startEditor(EditorConfig(supportsInteractionPoll = true))
        // Puts an existing poll effect on the video directly at (10, 20) with a 4x4 bitmap.
        editorViewModel.addBitmapEffect(10f, 20f, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), InteractiveElement.Poll("Tea?", "Yes", "No"))
        // Lets objectEffects publish the new effect before its value is read.
        ShadowLooper.idleMainLooper()
        val old = editorViewModel.objectEffects.value!!.filterIsInstance<ObjectEffect.InteractionEffect>().single()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, InteractionOnVideoFragment.newInstance(old.uuid), "InteractionOnVideoFragment")
            .addToBackStack("InteractionOnVideoFragment")
            .commit()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment")!!
        fragment.requireView().dispatchApplyWindowInsets(WindowInsets.Builder().build())
        fragment.requireView().findViewById<EditText>(R.id.pollQuestionView).setText("Coffee?")

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fragment.requireView().findViewById<View>(R.id.editorInteractionDoneBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // A list of one element shows that the old "Tea?" poll was replaced and not joined by a
        // second one.
        assertEquals(listOf(InteractiveElement.Poll("Coffee?", "Yes", "No")), editorViewModel.objectEffects.value!!.filterIsInstance<ObjectEffect.InteractionEffect>().map { it.params })
    }

    @Test
    fun sheetListsTheEnabledKindsAndPassesTheChosenOne() {
        // Two kinds are enabled, so the sheet should show two rows.
        val (activity, editorViewModel) = startEditor(
            EditorConfig(supportsInteractionPoll = true, supportsInteractionQuestion = true)
        )
        InteractionsBottomSheet.newInstance().show(activity.supportFragmentManager, "EditorInteractionsDialog")
        ShadowLooper.idleMainLooper()
        val sheet = activity.supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")!!
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.editorInteractionsRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)

        // Position 1 is expected to be the question, which means polls are listed first.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()

        // The view model's interaction event carries the tapped type in its value.
        assertEquals(InteractionType.QUESTION, editorViewModel.interactionEvents.value!!.value)
        // Tapping a row should also dismiss the sheet.
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorInteractionsDialog"))
    }
}
