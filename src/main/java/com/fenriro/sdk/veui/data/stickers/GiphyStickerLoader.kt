/*
 * Serves sticker data to the editor from GiphyStickerApi: fetchItem pages through trending or
 * search results and maps them to a StickerBundle, while importFile downloads a sticker into a
 * local file. Both turn network-unavailable, I/O and HTTP failures into the matching EditorError,
 * so request failures reach callers only as EditorError.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.network.NetworkUnavailableException
import com.fenriro.sdk.editor.model.Pagination
import com.fenriro.sdk.editor.model.StickerBundle
import com.fenriro.sdk.editor.model.StickerParams
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.data.ObjectsRepository
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.HttpException

internal class GiphyStickerLoader(
    private val apiGiphy: GiphyStickerApi
) : ObjectsRepository {

    override suspend fun importFile(itemFile: File, importUrl: String) {
        // Catch order matters: NetworkUnavailableException is tested before IOException, so it
        // still maps to NoConnection if it is an IOException subtype; HttpException covers non-2xx
        // responses.
        try {
            val body = apiGiphy.downloadFile(importUrl)
            val bytes = body.bytes()
            // Errors while writing itemFile are caught and dropped here; only the download itself
            // can raise an EditorError.
            runCatching {
                FileOutputStream(itemFile).use { ByteArrayInputStream(bytes).copyTo(it) }
            }
        } catch (e: NetworkUnavailableException) {
            throw EditorError.NoConnection
        } catch (e: IOException) {
            throw EditorError.NetworkError
        } catch (e: HttpException) {
            throw EditorError.HttpError
        }
    }

    /**
     * Fetch stickers result for [offset] starting position supplied with [key] search key.
     *
     * @param key search key
     * @param offset offset start position
     *
     * @return [StickerBundle] that contains list of [StickerParams] and [Pagination]. Otherwise
     * throws an [EditorError] if the request fails.
     */
    override suspend fun fetchItem(key: String, offset: Int): StickerBundle {
        val response = try {
            // An empty key means no search term, so trending is requested instead; for example,
            // key "" with offset 50 fetches trending items 50 to 99.
            if (key.isEmpty()) {
                apiGiphy.getTrending(offset)
            } else {
                apiGiphy.search(key, offset)
            }
        } catch (e: NetworkUnavailableException) {
            throw EditorError.NoConnection
        } catch (e: IOException) {
            throw EditorError.NetworkError
        } catch (e: HttpException) {
            throw EditorError.HttpError
        }

        return toLoadResult(response)
    }

    /**
     * Stickers missing a preview or original URL are dropped, so the list can be shorter than the
     * page's reported count; absent pagination stays null.
     */
    private fun toLoadResult(response: StickerResponse) =
        StickerBundle(
            stickers = response
                .data
                .mapNotNull(::toSticker),
            pagination = response
                .pagination
                ?.run(::toPagination)
        )

    private fun toPagination(pagination: StickerPaginationDTO) =
        Pagination(
            offset = pagination.offset,
            totalCount = pagination.totalCount,
            count = pagination.returnedCount
        )

    private fun toSticker(sticker: StickerGifDTO): StickerParams? {
        val previewUrl = sticker.images.preview?.url
        val origUrl = sticker.images.original?.url
        return if (previewUrl != null && origUrl != null) {
            StickerParams(
                sticker.id,
                previewUrl,
                origUrl,
                sticker.title
            )
        } else {
            null
        }
    }
}
