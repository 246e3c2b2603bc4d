package com.fenriro.sdk.veui.data.stickers

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds the API key as a query parameter to every request.
 */
internal class ApiKeyInterceptor(

    private val apiKey: String

) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The key is appended, not replaced. A request that already has api_key ends up carrying
        // both values.
        val newUrl = request.url.newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()

        val newRequest = request.newBuilder()
            .url(newUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
