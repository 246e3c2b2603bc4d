/*
 * Stops OkHttp requests before they are sent when the device reports no usable network, by calling
 * a provider that throws. On API 23 and above it needs an active network with capabilities and a
 * Wi-Fi, cellular, Ethernet or Bluetooth transport. Below that it relies on
 * NetworkInfo.isConnected, and no network info counts as offline. The request is forwarded down
 * the chain only when the check passes.
 */
package com.fenriro.sdk.effects.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.fenriro.sdk.effects.remote.VoidResult
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs the provider, which always throws (Void has no instances).
 */
private operator fun VoidResult.invoke(): Nothing {
    execute()
    // The throw after execute() gives the function the type Nothing. Callers can therefore use it
    // where a value is expected, as in the elvis branch after getNetworkCapabilities.
    throw IllegalStateException("VoidResult returned")
}

class NetworkInterceptor(
    private val connectivityManager: ConnectivityManager,
    private val exceptionProvider: VoidResult
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // exceptionProvider() never returns, it throws the no-network error
        val networkAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            with(connectivityManager) {
                val network = activeNetwork
                if (network == null) {
                    exceptionProvider()
                }
                getNetworkCapabilities(network) ?: kotlin.run {
                    exceptionProvider()
                }
            }.run {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            }
        } else {
            @Suppress("DEPRECATION")
            with(connectivityManager) {
                activeNetworkInfo
            }?.run {
                isConnected
            } ?: false
        }
        if (!networkAvailable) {
            exceptionProvider()
        }
        return chain.proceed(chain.request())
    }
}
