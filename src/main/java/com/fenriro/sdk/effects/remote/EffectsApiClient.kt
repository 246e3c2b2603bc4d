/*
 * Builds the EffectsApi Retrofit service on first access, over an OkHttp client configured from
 * the constructor arguments. Each request passes through the network-availability interceptor,
 * then the expired-token interceptor, then, if enabled, body logging. Connect, read and write
 * timeouts are given in seconds. Responses are converted with Moshi.
 */
package com.fenriro.sdk.effects.remote

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Class for creating effects api client.
 */
class EffectsApiClient(
    private val networkAvailabilityInterceptor: Interceptor,
    private val expiredTokenInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = 30,
    private val readTimeout: Long = 30,
    private val writeTimeout: Long = 30
) {

    /**
     * Unsynchronized lazy; it is only read while building the client, and only when logging is
     * enabled. BODY level logs headers and full bodies.
     */
    private val loggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        val clientBuilder = OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(expiredTokenInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        // Added last, so the log shows the request as the earlier interceptors left it.
        if (isLoggingEnabled) {
            clientBuilder.addInterceptor(loggingInterceptor)
        }
        return clientBuilder
    }

    private fun buildRetrofit(): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(createHttpClientBuilder().build())
        // Relative paths declared in EffectsApi resolve against this fixed base.
        retrofitBuilder.baseUrl(URL)
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create())

        return retrofitBuilder.build()
    }

    companion object {
        private const val URL = "http://localhost/"
    }

    /**
     * The default synchronized lazy builds the client and the Retrofit instance once, on first
     * access.
     */
    val effectsApi: EffectsApi by lazy { buildRetrofit().create(EffectsApi::class.java) }
}
