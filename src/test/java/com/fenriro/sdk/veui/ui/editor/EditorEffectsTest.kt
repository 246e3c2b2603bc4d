package com.fenriro.sdk.veui.ui.editor

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import com.fenriro.sdk.veui.ui.EffectsAdapter
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowStatFs
import stubs.arcloud.ArCloudStubServer

@RunWith(RobolectricTestRunner::class)
class EditorEffectsTest {

    private val server = ArCloudStubServer().start()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
        server.stop()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        var waits = 0
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition() && waits++ < 250) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what, condition())
    }

    private fun touch(view: View, action: Int) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cloudMasksAreListedInTheEditorAndAHeldOneIsAppliedToTheSession() {
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, server.listUrl)
        TestLicense.place()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
        )
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        VideoEditorSdk.start(app)
        ShadowStatFs.registerStats(GlobalContext.get().get<EffectsResourceManager>().effectsDir, 1000, 1000, 1000)
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 2_000_000)

        val intent = Intent(app, VideoCreationActivity::class.java)
            .putExtra("EXTRA_ENTRY_POINT", FlowScreen.EDITOR)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
        waitUntil("editor screen") { activity.getTopFragment()?.tag == "EditorFragment" || activity.isFinishing }
        assertEquals("${activity.supportFragmentManager.fragments}", "EditorFragment", activity.getTopFragment()?.tag)
        val masksButton = activity.findViewById<View>(R.id.editorMaskEffectsBtn)
        waitUntil("masks offered") { masksButton.visibility == View.VISIBLE }

        // The masks panel lists the cloud's masks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        masksButton.performClick()
        val panel = activity.findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        val listed = { (panel.adapter as EffectsAdapter).currentList }
        waitUntil("masks listed") { listed().map { it.title } == listOf("Beard", "Glasses") }
        fun beard(): View {
            panel.measure(0, 0)
            panel.layout(0, 0, 1000, 200)
            return panel.findViewHolderForAdapterPosition(listed().indexOfFirst { it.title == "Beard" })!!.itemView
        }

        // A tap downloads it; then it is held while the video plays and the panel is confirmed.
        touch(beard(), MotionEvent.ACTION_DOWN)
        touch(beard(), MotionEvent.ACTION_UP)
        waitUntil("mask downloaded") { listed().first { it.title == "Beard" }.effectUri.path!!.endsWith("/Beard") }
        val held = beard()
        touch(held, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        touch(held, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.playbackControllerDoneButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val session = activity.getViewModel<EditorViewModel>().effectsViewModel.state.thirdItems.value
        val mask = session.filterIsInstance<TimedEffectParams>().single()
        assertEquals("MaskDrawableEffect", mask.drawableClassName)
        assertTrue(mask.additionalInfo, mask.additionalInfo.endsWith("/Beard"))
        assertTrue(masksButton.isActivated)
    }
}
