/*
 * Builds a Retrofit service for MubertApi on first use, over an OkHttp client that runs the given
 * interceptor and has 10-second timeouts. Both lazies use NONE mode, so first access from several
 * threads at once may build more than one instance.
 */
package com.fenriro.sdk.audiobrowser.mubert

import kotlin.LazyThreadSafetyMode.NONE
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class MubertClient(private val networkAvailabilityInterceptor: Interceptor) {

    private val retrofitLazy = lazy(NONE) { createRetrofit() }
    private val mubertApiLazy = lazy(NONE) {
        retrofitLazy.value.create(MubertApi::class.java)
    }
    /**
     * Reading this property is what triggers creation of the Retrofit instance and then the API
     * proxy.
     */
    internal val mubertApi get() = mubertApiLazy.value

    private fun createHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient()
        .newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)


    private fun createRetrofit(): Retrofit = Retrofit.Builder()
        .client(createHttpClientBuilder().build())
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL)!!)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    internal companion object {
        private const val BASE_URL = "https://api-b2b.mubert.com/v2/"

        // Setting that points the client at another server (the stand-in on this machine).
        const val BASE_URL_PROPERTY = "fenriro.mubert.baseUrl"
    }
}
