package com.dordarix.chatterstreams

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.arcloud.ArCloudStubServer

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

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        // The AR effects cloud's stand-in on this machine; the SDK's effects client is pointed at it.
        val arCloud = ArCloudStubServer().start()
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, arCloud.listUrl)
        try {
            run()
        } finally {
            System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
            arCloud.stop()
        }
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
