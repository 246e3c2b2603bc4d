package com.fenriro.sdk.audiobrowser.mubert

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Mubert API specification
 */
interface MubertApi {

    /**
     * Kotlin suspend functions: results arrive through the continuation.
     */
    @POST("RequestTrack")
    suspend fun requestTrack(@Body param: RequestTrackRequestParams): RequestTrackResponse

    @POST("TrackStatus")
    suspend fun trackStatus(@Body requestParams: TrackStatusRequestParams): TrackStatusResponse

    @POST("GetPlayMusic")
    suspend fun getPlayMusic(@Body requestParams: GetPlayMusicRequestParams): GetPlayMusicResponse

    /**
     * The caller must close the returned ResponseBody once it has been read.
     */
    @Streaming
    @GET
    suspend fun fetchRaw(@Url url: String): ResponseBody
}
