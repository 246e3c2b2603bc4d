/*
 * Opens the SDK's camera screen against a local effects-cloud server and checks the masks panel
 * end to end. openCamera points the remote data source at a URL, places a Face AR licence, starts
 * the SDK and launches VideoCreationActivity at the camera, then returns the CameraFragment and
 * its masks list. One test picks a cloud mask and follows it to the effect player; the other stops
 * the server first and expects only bundled masks and a network toast. Every test ends in
 * tearDown, which undoes the global state openCamera set: the Koin context, the licence, the
 * system property and the server.
 */
package com.fenriro.sdk.camera.viewmodel

import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.ui.EffectsAdapter
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.effectplayer.FaceArRenderTargetProvider
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.arcloud.ArCloudStubServer
import stubs.effectplayer.StandInInputManager

@RunWith(RobolectricTestRunner::class)
class CameraMasksTest {

    /**
     * A server is started when each test instance is built, so every test gets a fresh one.
     */
    private val server = ArCloudStubServer().start()

    @After
    fun tearDown() {
        // The SDK's start fills the global Koin context that GlobalContext.get() reads, and this
        // clears it before the next test starts the SDK again.
        stopKoin()
        TestLicense.clear()
        System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
        server.stop()
    }

    /** The host's camera with the effects cloud at [cloudUrl]; the masks panel's list. */
    private fun openCamera(cloudUrl: String): Pair<CameraFragment, RecyclerView> {
        // This is set before VideoEditorSdk.start so that the effects source reads this test's
        // URL.
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, cloudUrl)
        // A licence with Face AR: the camera draws through the effect player.
        TestLicense.place(TestLicense.FACE_AR)
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        VideoEditorSdk.start(app)

        // FlowScreen.CAMERA makes the camera the flow's first screen rather than any other entry
        // point.
        val intent = Intent(app, VideoCreationActivity::class.java).putExtra("EXTRA_ENTRY_POINT", FlowScreen.CAMERA)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
        // The fragment is shown asynchronously after setup, so its tag is polled before it is
        // cast.
        waitUntil("camera screen") { activity.getTopFragment()?.tag == "CameraFragment" }
        val screen = activity.getTopFragment() as CameraFragment
        return screen to screen.requireView().findViewById(R.id.cameraEffectsRv)
    }

    /**
     * Reads the adapter's current list rather than the laid-out children, so entries that are not
     * on screen are counted too.
     */
    private fun RecyclerView.listed() = (adapter as EffectsAdapter).currentList.map { it.arEffect.name }

    @Test
    fun cloudMasksAreListedOnTheCameraScreenAndAPickedOneReachesTheEffectPlayer() {
        val (screen, masks) = openCamera(server.listUrl)
        // The cloud's masks, then the bundled ones.
        waitUntil("masks listed") { masks.listed() == listOf("", "Beard", "Glasses", "circle_frame", "spotlight") }

        // A touch on the camera picture reaches the effect.
        val effect = GlobalContext.get().get<CameraApi>().deviceInfo.field("effectPlayer") as EffectPlayer
        // A single down event at (100, 100) on the screen's root; the assertion expects exactly
        // one recorded touch on the effect player's input manager.
        screen.requireView().dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        assertEquals(1, (effect.inputManager as StandInInputManager).touchesDown.size)

        // The masks button opens the panel; Beard is picked, downloaded and applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(screen.requireView().findViewById<View>(R.id.cameraOverlayMasksBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.cameraEffectsParentView).visibility)
        // single fails unless exactly one bound child carries Beard, so the panel must have laid
        // its tiles out by now.
        val beard = (0 until masks.childCount).map { masks.getChildAt(it) }
            .single { (it.tag as CheckableArEffect).arEffect.name == "Beard" }
        // Its tile shows the cloud's preview picture, neither the placeholder nor the error image (resources both).
        val picture = beard.findViewById<ImageView>(R.id.effectImageView)
        // Robolectric's shadow reports -1 as the resource id when a drawable was not made from a
        // resource.
        waitUntil("Beard's preview shown") { picture.drawable?.let { shadowOf(it).createdFromResId } == -1 }
        CameraRoute.shown(beard).performClick()
        // Downloading and applying are asynchronous, so the current effect's path is polled until
        // it ends with the mask's name.
        waitUntil("mask applied") { screen.viewModel.getCurrentEffect().value?.effectInfo?.path?.endsWith("/Beard") == true }

        assertTrue(GlobalContext.get().get<RenderTargetProvider>() is FaceArRenderTargetProvider)
        assertTrue(screen.viewModel.hasActiveEffect())
        // The checked list reaches the panel after its diff.
        waitUntil("Beard checked") { (masks.adapter as EffectsAdapter).currentList.map { it.isChecked } == listOf(false, true, false, false, false) }
    }

    @Test
    fun withTheCloudUnreachableTheBundledMasksAreListedAndTheUserIsTold() {
        // The server is stopped before the camera opens, so the list request made from the URL
        // fails.
        server.stop()
        val (screen, masks) = openCamera(server.listUrl)
        waitUntil("masks listed") { masks.listed() == listOf("", "circle_frame", "spotlight") }
        // The failure reaches the user as a toast holding the network-unavailable string.
        assertEquals(screen.getString(R.string.exception_msg_network_unavailable), ShadowToast.getTextOfLatestToast())
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
}
