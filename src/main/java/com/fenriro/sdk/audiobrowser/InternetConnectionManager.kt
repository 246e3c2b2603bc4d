/*
 * Tracks whether the device has a working internet connection and exposes it as a StateFlow
 * through isLoading. start registers a callback for networks with the internet capability. Each
 * available network is probed on an IO coroutine by opening a TCP connection to a probe address,
 * and only networks that connect are counted. onLost drops a network, the state is true while at
 * least one counted network remains, and stop unregisters the callback.
 */
package com.fenriro.sdk.audiobrowser

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import javax.net.SocketFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class InternetConnectionManager(private val context: Context): ContentLoader {

    private companion object

    /**
     * The cast yields null if the service is missing; every use is null-safe, so no callback is
     * then registered and the state stays false.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val connectionState = MutableStateFlow(false)

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Networks whose probe succeeded, while probingNetworks holds those still being probed; both
     * sets are guarded by the activeNetworks monitor.
     */
    private val activeNetworks = hashSetOf<Network>()

    private val probingNetworks = hashSetOf<Network>()

    object InternetProbe {
        // Setting ("host:port") that points the probe at another address, such as this machine.
        const val PROBE_ADDRESS_PROPERTY = "fenriro.connection.probeAddress"

        // The property holds host:port split at the last colon, e.g. localhost:8080 gives host
        // localhost and port 8080; without it the fixed default address is used.
        private fun probeAddress(): InetSocketAddress =
            System.getProperty(PROBE_ADDRESS_PROPERTY)?.let {
                InetSocketAddress(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt())
            } ?: InetSocketAddress("8.8.8.8", 53)

        fun canReachInternet(socketFactory: SocketFactory): Boolean {
            return try {
                @Suppress("BlockingMethodInNonBlockingContext")
                val socket = socketFactory.createSocket()
                    ?: throw IOException("Socket is null")
                // Connects with a 1500 ms timeout through the given factory, so for a Network the
                // socket goes over that network; use closes it afterwards.
                socket.use { it.connect(probeAddress(), 1500) }
                true
            } catch (e: IOException) {
                Log.e("ConnectionManager", "No internet connection", e)
                false
            }
        }
    }

    private fun updateConnectionState() {
        Log.d("ConnectionManager", "checkValidNetworks(); connections = ${activeNetworks.size}")
        connectionState.value = activeNetworks.size > 0
    }

    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
                val hasInternetCapability: Boolean = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
                if (hasInternetCapability) {
                    synchronized(activeNetworks) { probingNetworks.add(network) }
                    CoroutineScope(Dispatchers.IO).launch {
                        val hasInternet = InternetProbe.canReachInternet(network.socketFactory)
                        synchronized(activeNetworks) {
                            // remove returns false when onLost ran during the probe, so a late
                            // success is dropped: probe starts, network is lost, probe returns
                            // true, remove gives false, nothing is added.
                            if (probingNetworks.remove(network) && hasInternet) {
                                activeNetworks.add(network)
                                updateConnectionState()
                            }
                        }
                    }
                }
            }

            override fun onLost(network: Network) {
                synchronized(activeNetworks) {
                    probingNetworks.remove(network)
                    activeNetworks.remove(network)
                    updateConnectionState()
                }
            }
        }
    }

    override fun start() {
        Log.d("ConnectionManager", "startListenConnectionChanges()")
        networkCallback = createNetworkCallback()
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        networkCallback?.let { connectivityManager?.registerNetworkCallback(networkRequest, it) }
    }

    override fun isLoading(): StateFlow<Boolean> = connectionState

    /**
     * Stopping leaves the network sets and connectionState unchanged, so the last value stays
     * until start registers a new callback.
     */
    override fun stop() {
        Log.d("ConnectionManager", "stopListenConnectionChanges()")
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = null
    }
}
