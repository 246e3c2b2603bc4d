/*
 * Checks what VideoEditorSdk.start binds into the Koin container it returns, with and without a
 * licence placed through TestLicense. Each test resolves bindings by type or by named qualifier
 * and asserts the concrete class or value. Together these pin down which module's definition wins
 * when several modules bind the same type. tearDown stops Koin and clears the licence, so every
 * test starts from an empty container and no licence.
 */
package com.dordarix.chatterstreams

import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.ReadyCheck
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.flow.analytics.NoOpAnalyticsSender
import android.net.Uri
import com.dordarix.chatterstreams.editor.export.ExportHelper
import com.fenriro.sdk.audiobrowser2.AudioBrowserViewModel
import com.fenriro.sdk.camera.viewmodel.CameraViewModel
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.drafts.ui.DraftsViewModel
import com.fenriro.sdk.editor.model.ExtensionMode
import com.fenriro.sdk.export.FrameSplitter
import com.fenriro.sdk.export.ResultSource
import com.fenriro.sdk.gallery.DraftsNavigator
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.ve.flow.export.ExportBundleProvider
import com.fenriro.sdk.veui.ui.interaction.InterestViewModel
import androidx.fragment.app.FragmentActivity
import app.editor.track.MusicEditorViewModel
import app.timeline.objecteditor.ObjectEffectEditorViewModel
import com.fenriro.sdk.ve.flow.objecteffect.ObjectEffectEditorLauncher
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import pixelate.editor.PixelateEffectEditorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoEditorSdkTest {

    @After
    fun tearDown() {
        // Each test calls start again; stopping the global context keeps one test's container from
        // reaching the next.
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun startReadsNoLicenseFromTheTokenSources() = runBlocking {
        // No licence is placed, so the token sources are all readLicense has to go on, and the
        // test pins that they yield none.
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        VideoEditorSdk.readLicense(koin)
        assertFalse(EditorLicenseManager.isInitialized())
    }

    @Test
    fun analyticsSenderFollowsTheLicense() {
        TestLicense.place()
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        // With the test's licence placed, analytics resolve to the no-op sender.
        assertTrue(koin.get<ParamListener>() is NoOpAnalyticsSender)
    }

    @Test
    fun aTokenKeepsThePlacedLicense() = runBlocking {
        TestLicense.place()
        // A string that is not a valid token must not clear a licence already present, so
        // isInitialized stays true.
        EditorLicenseManager.updateToken("not a token")
        assertTrue(EditorLicenseManager.isInitialized())
    }

    @Test
    fun startBindsTheCoreDeviceChecks() {
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        // The device class drives the other two checks: the device is ready exactly when the class
        // is not PERF_C0_NOT_SUPPORTED, and the low resolution equals that class's optimal
        // resolution.
        val performanceClass: PerformanceClass? = koin.get<PerformanceSource>().getPerformanceClass()
        assertNotNull(performanceClass)
        assertEquals(performanceClass != PerformanceClass.PERF_C0_NOT_SUPPORTED, koin.get<ReadyCheck>().isReady())
        assertEquals(performanceClass!!.optimalResolution, koin.get<ResolutionTable>().getLowResolution())
    }

    @Test
    fun theLicencesEffectsCloudWinsOverTheEffectsModulesDefault() {
        // This licence carries its own ar_cloud_url. The string bound under arEffectsCloudUrl must
        // be that URL and not the effects module's default.
        TestLicense.place(
            """{"client_id":"test","platforms":["Android"],"ar_cloud_url":"http://localhost/effects","veSdk":{}}"""
        )
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        assertEquals("http://localhost/effects", koin.get<String>(named("arEffectsCloudUrl")))
    }

    @Test
    fun startResolvesTheViewModelsOfTheScreens() {
        TestLicense.place()
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        // The camera view model is built with a Uri parameter, and Uri.EMPTY is enough to
        // construct it.
        assertNotNull(koin.get<CameraViewModel> { parametersOf(Uri.EMPTY) })
        assertNotNull(koin.get<GalleryViewModel>())
        assertNotNull(koin.get<DraftsViewModel>())
        assertNotNull(koin.get<AudioBrowserViewModel>())
        assertNotNull(koin.get<InterestViewModel>())
    }

    @Test
    fun startResolvesTheViewModelsOfTheEditorScreens() {
        TestLicense.place()
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        assertNotNull(koin.get<EditorViewModel>())
        assertNotNull(koin.get<VideoTrimmerViewModel>())
        assertNotNull(koin.get<MusicEditorViewModel>())
        assertNotNull(koin.get<PixelateEffectEditorViewModel>())
        assertNotNull(koin.get<ObjectEffectEditorViewModel>())
        assertNotNull(koin.get<CoverImageViewModel>())
    }

    @Test
    fun laterModulesReplaceTheDefaultsOfEarlierOnes() {
        // Each assert below names a type bound in more than one module; the concrete class that
        // comes back shows which definition took effect.
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        // The host's module comes last.
        assertEquals(ExtensionMode.EXTENDED, koin.get<ExtensionMode>())
        assertTrue(koin.get<FrameSplitter>() is ExportHelper)
        // The flow's export bundle over the export module's default; the gallery's drafts screen
        // over the editor module's empty one.
        assertTrue(koin.get<ResultSource>() is ExportBundleProvider)
        // The flow's object editor launcher over the editor module's dispatcher.
        assertTrue(koin.get<ObjectEffectHandler>() is ObjectEffectEditorLauncher)
        // The drafts content provider is looked up by both qualifier and generic type, so a
        // binding under another name would not satisfy this check.
        assertTrue(
            koin.get<ScreenComponent<Draft, FragmentActivity>>(named("draftsContentProvider")) is DraftsNavigator
        )
    }
}
