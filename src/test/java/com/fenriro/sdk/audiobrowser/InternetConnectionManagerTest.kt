/*
 * Checks how InternetConnectionManager turns network callbacks into its isLoading state. A network
 * with the internet capability counts as online only after a reachability probe connects to the
 * address held in a system property. watch() sets that property to a loopback port the test
 * controls before calling start(), and tearDown clears it so no later test sees it. Callbacks are
 * taken from the ConnectivityManager shadow and invoked by hand.
 */
package com.fenriro.sdk.audiobrowser

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class InternetConnectionManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!

    @After
    fun tearDown() {
        System.clearProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY)
    }

    private fun watch(probePort: Int): InternetConnectionManager {
        System.setProperty(InternetConnectionManager.InternetProbe.PROBE_ADDRESS_PROPERTY, "127.0.0.1:$probePort")
        return InternetConnectionManager(context).apply { start() }
    }

    /**
     * Only NET_CAPABILITY_INTERNET is added. As the second test shows, this flag alone does not
     * make the state true; the probe must also pass.
     */
    private fun internetCapabilities() = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @Test
    fun networkThatPassesTheProbeIsOnlineUntilLost() = runBlocking {
        // Port 0 picks a free port, and the open server socket, with a backlog of 1, lets the
        // probe's connection succeed.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { probe ->
            val manager = watch(probe.localPort)
            // single() asserts that start() registered exactly one network callback.
            val callback = shadowOf(connectivity).networkCallbacks.single()
            val network = connectivity.activeNetwork!!
            shadowOf(connectivity).setNetworkCapabilities(network, internetCapabilities())
            callback.onAvailable(network)
            // Waits up to 5 s for the background probe to turn the state true.
            withTimeout(5000) { manager.isLoading().first { it } }

            callback.onLost(network)
            // After onLost the value is expected to be false at once, with no wait.
            assertFalse(manager.isLoading().value)
            manager.stop()
            // stop() must unregister the callback it registered.
            assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        }
    }

    @Test
    fun networkThatFailsTheProbeStaysOffline() {
        // The socket is closed as soon as its port is read, so the probe's connection to that port
        // is refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val manager = watch(port)
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, internetCapabilities())
        shadowOf(connectivity).networkCallbacks.single().onAvailable(network)
        // A fixed 500 ms lets the background probe run and fail before the check. It only shows
        // that the state has not turned true within that time.
        Thread.sleep(500)
        assertFalse(manager.isLoading().value)
    }
}
