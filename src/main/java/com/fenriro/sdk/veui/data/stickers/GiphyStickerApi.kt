/*
 * Retrofit interface for Giphy stickers: the trending and search calls page by offset, 50 items
 * per page unless a limit is given, and downloadFile fetches any absolute URL.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Giphy API for stickers.
 */
interface GiphyStickerApi {

    @GET("trending")
    suspend fun getTrending(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = PAGE_SIZE,
    ): StickerResponse

    @GET("search")
    suspend fun search(
        @Query("q") query: String?,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = PAGE_SIZE,
    ): StickerResponse

    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    companion object {
        private const val PAGE_SIZE = 50
    }
}
