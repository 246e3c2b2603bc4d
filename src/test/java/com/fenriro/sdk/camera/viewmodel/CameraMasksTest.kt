package com.fenriro.sdk.camera.viewmodel

import com.fenriro.sdk.gallery.FlowStart.waitUntil
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.ui.EffectsAdapter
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowStatFs
import stubs.arcloud.ArCloudStubServer
import stubs.keystore.StandInAndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class CameraMasksTest {

    private val server = ArCloudStubServer().start()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
        server.stop()
    }

    @Test
    fun cloudMasksAreListedOnTheCameraScreenAndAPickedOneReachesTheEffectPlayer() {
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, server.listUrl)
        // A licence with Face AR: the camera draws through the effect player.
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"features":[],"max_faces":1,"veSdk":{}}""")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        // The device's keystore, in which the token source keeps the token the effect engine starts with.
        StandInAndroidKeyStore.install()
        VideoEditorSdk.start(app)
        ShadowStatFs.registerStats(GlobalContext.get().get<EffectsResourceManager>().effectsDir, 1000, 1000, 1000)

        val intent = Intent(app, VideoCreationActivity::class.java).putExtra("EXTRA_ENTRY_POINT", FlowScreen.CAMERA)
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
        waitUntil("camera screen") { activity.getTopFragment()?.tag == "CameraFragment" }
        val screen = activity.getTopFragment() as CameraFragment
        val masks = screen.requireView().findViewById<RecyclerView>(R.id.cameraEffectsRv)
        val listed = { (masks.adapter as EffectsAdapter).currentList.map { it.arEffect.name } }
        waitUntil("masks listed") { listed() == listOf("", "Beard", "Glasses") }

        // The masks button opens the panel; Beard is picked, downloaded and applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(screen.requireView().findViewById<View>(R.id.cameraOverlayMasksBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.cameraEffectsParentView).visibility)
        CameraRoute.shown((0 until masks.childCount).map { masks.getChildAt(it) }
            .single { (it.tag as CheckableArEffect).arEffect.name == "Beard" }).performClick()
        waitUntil("mask applied") { screen.viewModel.getCurrentEffect().value?.effectInfo?.path?.endsWith("/Beard") == true }

        assertTrue(GlobalContext.get().get<RenderTargetProvider>() is FaceArRenderTargetProvider)
        assertTrue(screen.viewModel.hasActiveEffect())
        assertEquals(listOf(false, true, false), (masks.adapter as EffectsAdapter).currentList.map { it.isChecked })
    }
}
