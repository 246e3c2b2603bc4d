package com.dordarix.chatterstreams

import android.app.Activity
import android.content.Intent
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.arcloud.ArCloudStubServer
import stubs.giphy.GiphyStubServer
import stubs.mubert.MubertStubServer
import java.net.URI
import java.util.Collections

/**
 * The start example. It does the host's part only: a host Activity with a ReactApplicationContext
 * holding it, VideoEditorPackage's module, the module's method called as JavaScript would with a
 * Promise. It prints what the Promise gets and which screen the SDK shows.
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

    companion object {
        /**
         * The host's part. Returns the screen that the SDK shows, or null when it closed.
         */
        fun run(
            promise: PrintingPromise = PrintingPromise(),
            host: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        ): FragmentActivity? {
            val reactContext = ReactApplicationContext(host)
            host.reactContext = reactContext
            reactContext.onHostResume(host)

            val module = VideoEditorPackage().createNativeModules(reactContext).single() as VideoEditorModule
            println("Calling ${module.name}.openVideoEditor()")
            module.openVideoEditor(promise)

            val started = shadowOf(host).nextStartedActivityForResult ?: return null
            val controller = Robolectric.buildActivity(VideoCreationActivity::class.java, started.intent).create()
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
