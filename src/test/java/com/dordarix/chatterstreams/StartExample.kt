package com.dordarix.chatterstreams

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import com.fenriro.sdk.R
import com.fenriro.sdk.camera.viewmodel.CameraFragment
import com.fenriro.sdk.camera.viewmodel.CameraRoute
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.export.ExportStateHolder
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.GalleryFromCameraTest
import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.gallery.ui.GalleryFragment2
import com.fenriro.sdk.editor.model.EditorArgs
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.audiobrowser.InternetConnectionManager
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.effects.repository.ArEffectsRepositoryProvider
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowStatFs
import stubs.arcloud.ArCloudStubServer
import stubs.giphy.GiphyStubServer
import stubs.keystore.StandInAndroidKeyStore
import stubs.mubert.MubertStubServer
import java.io.File
import java.net.URI
import java.util.Collections

/**
 * The start example. It does the host's part only: a host Activity with a ReactApplicationContext
 * holding it, VideoEditorPackage's module, the module's method called as JavaScript would with a
 * Promise. It prints what the Promise gets and which screen the SDK shows. The host runs on a
 * device set up as a phone has it (prepareDevice).
 *
 * Run: mvn -B -q test -Dtest=StartExample
 *
 * No start passes the license check. A test gives a license only by its own call,
 * TestLicense.place(): a license built from the test's JSON with LicenseJsonSerializer.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    /** The host app's Activity, which hands activity results to React Native as ReactActivity does. */
    class HostActivity : Activity() {
        lateinit var reactContext: ReactApplicationContext

        public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            reactContext.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    /** What JavaScript's await gets. */
    class PrintingPromise : Promise {
        var settled: String? = null

        private fun rejected(code: String?, message: String?) {
            settled = "rejected $code: $message"
            println("Promise $settled")
        }

        override fun resolve(value: Any?) {
            settled = "resolved $value"
            println("Promise $settled")
        }

        override fun reject(code: String?, message: String?) = rejected(code, message)
        override fun reject(code: String?, throwable: Throwable?) = rejected(code, throwable?.message)
        override fun reject(code: String?, message: String?, throwable: Throwable?) = rejected(code, message)
        override fun reject(throwable: Throwable?) = rejected(null, throwable?.message)
        override fun reject(throwable: Throwable?, userInfo: WritableMap?) = rejected(null, throwable?.message)
        override fun reject(code: String?, userInfo: WritableMap) = rejected(code, null)
        override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, throwable?.message)
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = rejected(code, message)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, message)
        @Deprecated("React Native's own deprecation")
        override fun reject(message: String?) = rejected(null, message)
    }

    /** The servers that can't be had, as stand-ins on this machine (stubs/), and the settings that point the SDK at them. */
    private val arCloud = ArCloudStubServer().start()
    private val mubert = MubertStubServer().start()
    private val giphy = GiphyStubServer().start()

    @Before
    fun pointClientsAtStandIns() {
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, arCloud.listUrl)
        System.setProperty(MubertClient.BASE_URL_PROPERTY, mubert.baseUrl)
        System.setProperty(GiphyClientProvider.BASE_URL_PROPERTY, giphy.baseUrl)
        val music = URI(mubert.baseUrl)
        System.setProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY, "${music.host}:${music.port}")
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        listOf(
            EffectsRemoteDataSource.CLOUD_URL_PROPERTY, MubertClient.BASE_URL_PROPERTY,
            GiphyClientProvider.BASE_URL_PROPERTY, InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY
        ).forEach { System.clearProperty(it) }
        arCloud.stop()
        mubert.stop()
        giphy.stop()
    }

    @Test
    fun start() {
        run()
    }

    @Test
    fun withoutLicenceTheStartEndsNoThread() {
        val died = Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> died += e }
        try {
            assertNull(run())
            // The provider asks for the effects list as it is made: at the start, or on first use
            // where the start's eager creation stopped at a single that reads the missing licence.
            GlobalContext.get().get<ArEffectsRepositoryProvider>()
            repeat(100) { if (died.isEmpty()) Thread.sleep(20) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), died.toList())
    }

    @Test
    fun withALicenceTheCameraRecordsTheGalleryTakesAClipAndPhotosAndTheEditorExports() {
        CameraRoute.prepareDevice()
        val promise = PrintingPromise()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val activity = run(promise, host) as VideoCreationActivity
        val camera = activity.fragment("CameraFragment") as CameraFragment
        val vm = CameraFragment.getViewModel(camera)
        val overlay = camera.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)
        CameraRoute.waitUntil("camera opened") { vm.getDebugMessages().value == "0" }
        CameraRoute.recordSegment(vm, overlay, 1)
        assertTrue(File(vm.getRecordingSession().getVideos()[0].sourceUri.path!!).length() > 0)
        // The segment deleted, the gallery: a 640x360 clip and three photos, on to the trimmer and the editor.
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(overlay.findViewById<View>(R.id.cameraOverlayDeleteLastBtn)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CameraRoute.shown(overlay.findViewById<View>(R.id.cameraOverlayGalleryBtn)).performClick()
        val gallery = activity.fragment("GalleryContainer") as GalleryFragment2
        (listOf(GalleryFromCameraTest.video("clip.mp4")) + listOf("red", "green", "blue").map { GalleryFromCameraTest.photo(it) })
            .forEach { gallery.toggleItem(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        gallery.requireView().findViewById<View>(R.id.galleryNextButtonView).shown().performClick()
        val trimmer = activity.fragment("VideoTrimmerFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        trimmer.requireView().findViewById<View>(R.id.trimmerActionDoneButton).shown().performClick()
        val editor = activity.fragment("EditorFragment")
        assertEquals(4, editor.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!.videoRanges.data.size)
        // The editor's Next, the draft kept, the cover screen's Done: the export reaches the host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(com.fenriro.sdk.editor.R.id.editorNextButton).shown().performClick()
        FlowStart.waitFor("save alert") { editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
            .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).shown().performClick()
        activity.fragment("ExtendedCoverImageFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(com.fenriro.sdk.editor.R.id.extendedCoverImageDoneButton).shown().performClick()
        FlowStart.waitFor("export") { GlobalContext.get().get<ExportStateHolder>().state.value?.takeIf { it is ExportResult2.Success || it is ExportResult2.Error } }
        host.onActivityResult(VideoEditorModule.REQUEST_VIDEO_CREATION, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals("resolved", promise.settled?.substringBefore(' '))
    }

    companion object {
        /**
         * The host's device as a phone has it. The stand-ins of stubs/ for its parts (camera,
         * microphone, codecs, MP4 writer, bitmaps, natives) are registered for every run in
         * robolectric.properties; here: the permissions that the SDK asks for granted, a hardware
         * class that the SDK supports, a back camera, about 1 GB free, the app's native library
         * folder holding the FFmpeg tool's stand-in (stubs/native), the decoders that take common
         * phone clips and music (AVC High profile up to 1080p, AAC, MP3) and the keystore. Set up
         * again, it is the same device.
         */
        fun prepareDevice() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO
            )
            ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
            val back = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            val cameras = app.getSystemService(CameraManager::class.java)
            if ("0" !in cameras.cameraIdList) shadowOf(cameras).addCamera("0", back)
            ShadowStatFs.registerStats("/", 250_000, 250_000, 250_000)
            app.applicationInfo.nativeLibraryDir = File("stubs/native").absolutePath
            ShadowMediaCodecList.reset()
            fun decoder(name: String, capabilities: CodecCapabilitiesBuilder) = ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build()
            )
            val avcUpTo1080p = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
                .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel41 } }
            decoder(
                "c2.android.avc.decoder", CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                    .setProfileLevels(avcUpTo1080p.toTypedArray())
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            )
            decoder(
                "c2.android.aac.decoder",
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2))
            )
            decoder(
                "c2.android.mp3.decoder",
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 2))
            )
            // ExoPlayer keeps the codecs that it found for a type for the whole process.
            MediaCodecUtil.clearDecoderInfoCache()
            StandInAndroidKeyStore.install()
        }

        /** The controller of the SDK's activity that [run] opened last: the system's hand on it. */
        var shown: org.robolectric.android.controller.ActivityController<VideoCreationActivity>? = null

        /**
         * The host's part, on the device of [prepareDevice]. [opened] is the Intent that the host opens the
         * SDK with (the module's own by default). Returns the screen that the SDK shows, or null when it closed.
         */
        fun run(
            promise: PrintingPromise = PrintingPromise(),
            host: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get(),
            opened: (Intent) -> Intent = { it }
        ): FragmentActivity? {
            prepareDevice()
            val reactContext = ReactApplicationContext(host)
            host.reactContext = reactContext
            reactContext.onHostResume(host)

            val module = VideoEditorPackage().createNativeModules(reactContext).single() as VideoEditorModule
            println("Calling ${module.name}.openVideoEditor()")
            module.openVideoEditor(promise)

            val started = shadowOf(host).nextStartedActivityForResult ?: return null
            val controller = Robolectric.buildActivity(VideoCreationActivity::class.java, opened(started.intent)).create()
            shown = controller
            val editor = controller.get()
            // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
            if (editor.isFinishing) {
                controller.destroy()
                println("Screen: VideoCreationActivity closed at once")
                host.onActivityResult(started.requestCode, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
                return null
            }
            controller.start().postCreate(null).resume().visible()
            val screen = editor.supportFragmentManager.fragments.lastOrNull()
            println("Screen: VideoCreationActivity showing ${screen?.javaClass?.simpleName}")
            return editor
        }
    }
}
