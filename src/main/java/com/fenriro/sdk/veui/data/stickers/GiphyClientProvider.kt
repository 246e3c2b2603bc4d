/*
 * Lazily builds one Retrofit-backed GiphyStickerApi whose OkHttp client first runs the supplied
 * network-availability interceptor, then the interceptor that appends the chosen API key, with
 * 60-second connect, read and write timeouts. Nothing is built until giphyStickerApi is first
 * read. That read creates the Retrofit instance, which in turn creates the client and the key
 * interceptor.
 */
package com.fenriro.sdk.veui.data.stickers

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Provider of GiphyStickerApi client. Builds an OkHttpClient
 * configured for Giphy API
 */
internal class GiphyClientProvider(

    private val networkAvailabilityInterceptor: Interceptor,
    private val stickerKeyProvider: ApiKeyProvider,

) {
    private val retrofit: Retrofit by lazy {
        createRetrofit()
    }

    /**
     * Unsynchronized lazy: it is read only while the retrofit initializer builds the client.
     */
    private val apiKeyInterceptor: ApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        ApiKeyInterceptor(stickerKeyProvider.apiKey)
    }

    val giphyStickerApi: GiphyStickerApi by lazy {
        retrofit.create(GiphyStickerApi::class.java)
    }

    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(apiKeyInterceptor)
            .connectTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
    }

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder().run {
            client(createHttpClientBuilder().build())
            // A system property set under BASE_URL_PROPERTY overrides the Giphy address;
            // getProperty returns the default when the property is unset, so the assertion holds.
            baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL)!!)
            addConverterFactory(MoshiConverterFactory.create())

            build()
        }
    }

    companion object {
        private const val BASE_URL = "https://api.giphy.com/v1/stickers/"

        // Setting that points the client at another server (the stand-in on this machine).
        const val BASE_URL_PROPERTY = "fenriro.giphy.baseUrl"
        private const val READ_TIMEOUT_SEC = 60L
    }

}
