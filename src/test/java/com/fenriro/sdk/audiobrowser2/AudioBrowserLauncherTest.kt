/*
 * Checks AudioBrowserLauncher.handleResult on a host fragment. Without a licence, it only shows a
 * toast. With a licence and a Koin graph, it adds the AudioBrowserBottomSheet, whose list fills
 * with the server's three top categories once the network passes the probe. launch() builds an
 * activity, adds a bare host fragment, and hands the launcher a WeakReference to it along with a
 * track-pick bundle. The licensed test places the licence, starts the server, sets both system
 * properties and starts Koin, all before calling launch().
 */
package com.fenriro.sdk.audiobrowser2

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.audiobrowser.InternetConnectionManager
import com.fenriro.sdk.audiobrowser.di.AudioBrowserModules
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserLauncher
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.TrackPickContract
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.gallery.TestDrafts
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.mubert.MubertStubServer
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.ServerSocket
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AudioBrowserLauncherTest {

    /**
     * Sets the theme before super.onCreate, so it is in place when fragments inflate their views.
     */
    class HostActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_VideoEditor)
            super.onCreate(savedInstanceState)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val server = MubertStubServer()

    /**
     * Clears every global the tests touch, so the next test starts without them: the licence,
     * Koin's global context and both system properties.
     */
    @After
    fun tearDown() {
        TestLicense.clear()
        stopKoin()
        // Wrapped in runCatching because the unlicensed test never starts the server.
        runCatching { server.stop() }
        System.clearProperty(MubertClient.BASE_URL_PROPERTY)
        System.clearProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY)
    }

    /**
     * Returns a dynamic proxy for interface T whose every method returns null. A method with a
     * primitive return type would throw when called, since null cannot be unboxed.
     */
    private inline fun <reified T> noOp(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun launch(): Fragment {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the host at once, so its childFragmentManager can be used when the
        // launcher runs.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val extras = TrackPickContract.toBundle(EffectType.TRACK, null, 0)
        // The empty lambda ignores the launcher's callback.
        AudioBrowserLauncher().handleResult(WeakReference(host), Intent().putExtras(extras)) {}
        // Runs any main-looper work queued by handleResult before the caller checks for the sheet
        // or the toast.
        ShadowLooper.idleMainLooper()
        return host
    }

    @Test
    fun withoutALicenceOnlyAToastIsShown() {
        val host = launch()
        // With no licence, no sheet is added under the tag the licensed test looks up.
        assertNull(host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet"))
        assertEquals(app.getString(R.string.not_supported_audio_browser), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLicensedHostOpensTheSheetWithTheCategoriesOfTheMusicService() {
        // Puts a licence in place so the launcher takes the path that opens the sheet.
        TestLicense.place()
        server.start()
        System.setProperty(MubertClient.BASE_URL_PROPERTY, server.baseUrl)
        // Starts the real AudioBrowserModules together with bindings for what they take from
        // outside: draft storage, a duration reader, a pass-through network interceptor, a no-op
        // player and image loader, a validator that accepts every file, and an in-memory draft
        // holder.
        startKoin {
            androidContext(app)
            modules(AudioBrowserModules().module, module {
                single<DraftRepository> { TestDrafts(app) }
                single(named("audioDurationExtractor")) { MediaDuration(false) }
                single<Interceptor>(named("networkAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
                factory { noOp<MediaPlayer>() }
                factory { noOp<ImageLoader>() }
                single<UriValidator> { UriValidator { _, _ -> FileValidationResult.ACCEPTABLE } }
                // Keeps the draft in a MutableLiveData. setDraft assigns value, which LiveData
                // allows only on the main thread.
                single<DraftHolder> {
                    object : DraftHolder {
                        val data = androidx.lifecycle.MutableLiveData<TrackData>()
                        override fun observeDraft() = data
                        override fun setDraft(data: TrackData?) { this.data.value = data }
                        override fun getDraft(): TrackData? = data.value
                    }
                }
            })
        }
        // An open loopback socket lets the connection probe pass; use closes it when the block
        // ends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { probe ->
            System.setProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY, "127.0.0.1:${probe.localPort}")
            val host = launch()
            val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowserBottomSheet") as AudioBrowserFragment
            // The device's network comes up and passes the probe.
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            val network = app.getSystemService(ConnectivityManager::class.java).activeNetwork!!
            connectivity.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
            // Every registered callback is told the network is available, which starts the probe.
            connectivity.networkCallbacks.forEach { it.onAvailable(network) }

            val list = sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList)
            // Polls up to 200 times with 50 ms sleeps (about 10 s), idling the main looper each
            // round so posted list updates apply. It stops as soon as the adapter holds 3 rows.
            for (i in 0 until 200) {
                ShadowLooper.idleMainLooper()
                if ((list.adapter?.itemCount ?: 0) >= 3) break
                Thread.sleep(50)
            }
            // Exactly 3 rows, matching the three top categories the server returns.
            assertEquals(3, list.adapter!!.itemCount)
        }
    }
}
