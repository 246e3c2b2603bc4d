/*
 * Retrofit calls that each take a full URL through @Url.
 */
package com.fenriro.sdk.effects.remote

import com.fenriro.sdk.arcloud.data.source.model.RemoteEffectsResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface EffectsApi {
    @GET
    suspend fun getRemoteEffects(@Url path: String): RemoteEffectsResponse

    @GET
    @Streaming
    suspend fun downloadEffectsFile(@Url path: String): ResponseBody
}
