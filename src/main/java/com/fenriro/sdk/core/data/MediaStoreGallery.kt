/*
 * Lists the device's images and qualifying videos from MediaStore, newest first, and turns each
 * row into a picture or video MediaSource. getPages runs one files-table query filtered by
 * buildSelection and converts the rows through createResource. It caches the result until refresh
 * or setCachedResources replaces it. getPage resolves a single content URI, and getUri returns the
 * URI of the newest matching file. A video is kept only if its MIME type is in the supported set
 * and its duration reaches minSourceVideoDuration.
 */
package com.fenriro.sdk.core.data

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.database.getStringOrNull
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.extensions.isNotEmptyUri
import com.fenriro.sdk.core.media2.MediaType as MediaFileType
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.media.source.PictureMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource

/**
 * [PageSource] implementation which reads media source resources from the device.
 *
 * Resources are read from the external files storage.
 *
 * @param context gets necessary [ContentResolver] from this context.
 * @param minSourceVideoDuration minimal duration of the listed videos
 */
open class MediaStoreGallery(
    private val context: Context,
    private val minSourceVideoDuration: Long
) : Refreshable, UriProvider, PageSource {

    companion object {
        /**
         * Only these video MIME types pass buildMimeTypeSelection; images are selected by media
         * type whatever their MIME type.
         */
        private val SUPPORTED_MIME_TYPES = setOf("video/mp4", "video/avc", "video/quicktime")
        val filesUri: Uri = MediaStore.Files.getContentUri("external")
        val videosUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val imagesUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        /**
         * getUri needs only the newest row's id, so this projection fetches just the id and date.
         */
        private val FILES_ID_DATE_PROJECTION = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_ADDED)
        /**
         * This projection also serves the combined files query. Image rows are read through it as
         * well, because images and videos share these column names.
         */
        private val VIDEO_PROJECTION = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
        )
        private val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
    }

    /**
     * Null means nothing is cached and getPages must query. A non-null list, even an empty one, is
     * returned as is.
     */
    private var cachedResources: List<MediaSource>? = null

    override fun refresh() {
        cachedResources = null
    }

    /**
     * Lets subclasses seed or clear the cache; passing null has the same effect as refresh.
     */
    protected fun setCachedResources(resources: List<MediaSource>?) {
        cachedResources = resources
    }

    private fun createImageResource(cursor: Cursor): PictureMediaSource {
        // Resource id combines the row id with the display name.
        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
        val uri = ContentUris.withAppendedId(imagesUri, id)
        val album = cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)).orEmpty()
        // A null display name falls back to the URI's last segment, which is the id. So row 42
        // with no name gets the id "42-42".
        val displayName = cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)) ?: uri.lastPathSegment

        return PictureMediaSource(uri, "$id-$displayName", album)
    }

    private fun createResource(cursor: Cursor): MediaSource {
        // Rows with no MIME type become EmptyMediaSource, and so do rows whose type maps to
        // neither picture nor video.
        val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))
            ?: return EmptyMediaSource()

        return when (MediaType.fromMimeType(mimeType)) {
            MediaType.PICTURE -> createImageResource(cursor)
            MediaType.VIDEO -> createVideoResource(cursor)
            else -> EmptyMediaSource()
        }
    }

    private fun createVideoResource(cursor: Cursor): VideoMediaSource {
        // Resource id combines the row id with the display name.
        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
        val uri = ContentUris.withAppendedId(videosUri, id)
        val album = cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)).orEmpty()
        val displayName = cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)) ?: uri.lastPathSegment
        // The duration is read as text and parsed; a null or unparsable value becomes 0.
        val duration = cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))?.toLongOrNull() ?: 0L
        return VideoMediaSource(uri, "$id-$displayName", album, duration)
    }

    /**
     * Rows arrive newest first by DATE_ADDED and are mapped in that order; the cursor is closed
     * after mapping.
     */
    private fun queryResources(): List<MediaSource> {
        val selection = buildSelection(listOf(MediaFileType.Image, MediaFileType.Video))
        val cursor = context.contentResolver.query(filesUri, VIDEO_PROJECTION, selection, null, "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")
        val resources = cursor.mapRows { dataCursor -> createResource(dataCursor) }
        cursor?.close()
        return resources
    }

    private fun queryLatestCursor(): Cursor? {
        return context.contentResolver.query(
            filesUri,
            FILES_ID_DATE_PROJECTION,
            buildSelection(listOf(MediaFileType.Image, MediaFileType.Video)),
            null,
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )
    }

    /**
     * Accepts only content URIs and throws IllegalArgumentException for any other scheme. The
     * projection follows the resolver's MIME type for the URI, and a missing type counts as empty.
     * The first row goes through createResource; a null cursor or an empty result gives
     * EmptyMediaSource.
     */
    override fun getPage(uri: Uri): MediaSource {
        require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "Wrong uri scheme passed to convert into SimpleGalleryResource" }

        val mimeType = context.contentResolver.getType(uri).orEmpty()
        return when (MediaType.fromMimeType(mimeType)) {
            MediaType.PICTURE -> IMAGE_PROJECTION
            MediaType.VIDEO -> VIDEO_PROJECTION
            else -> emptyArray<String>()
        }.let { projection ->
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) createResource(cursor) else EmptyMediaSource()
            }
        } ?: EmptyMediaSource()
    }

    /**
     * In case there is incoming cursor it moves from one record to another till cursor's end is got
     * and returns mapped list of entities. Returns an empty list when there is no cursor.
     *
     * @param mapFunction maps record from database to type [T].
     */
    protected fun <T> Cursor?.mapRows(mapFunction: (Cursor) -> T): List<T> =
        this?.run {
            // Each element is the same cursor, moved on by one row. Because the sequence is lazy,
            // mapFunction reads each row before the next moveToNext. A fresh cursor sits before
            // the first row, so the first step lands on row 0.
            generateSequence {
                if (moveToNext()) this else null
            }.map { cursor -> mapFunction(cursor) }.toList()
        } ?: emptyList()

    /**
     * The elvis operator binds more loosely than the call chain, so filtering and caching apply
     * only to a fresh query. A cached list is returned directly, and it was already filtered when
     * it was stored.
     */
    override fun getPages(): List<MediaSource> {
        val resources = cachedResources
        return resources ?: queryResources()
            .filter { it.sourceUri.isNotEmptyUri() }
            .also { cachedResources = it }
    }

    /**
     * Returns a files-table URI for the most recently added matching item. It returns null when no
     * row matches or the query gives no cursor.
     */
    override fun getUri(): Uri? {
        val cursor = queryLatestCursor()
        var uri: Uri? = null
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
            uri = ContentUris.withAppendedId(filesUri, id)
        }
        cursor?.close()
        return uri
    }

    protected fun Cursor.getStringOrEmpty(index: Int): String = getString(index).orEmpty()

    /**
     * Joins the video clause and the image clause with OR. With both types and
     * minSourceVideoDuration 3000, the result is ((mime_type='video/mp4' OR mime_type='video/avc'
     * OR mime_type='video/quicktime') AND duration >= 3000) OR the media_type image test. With
     * only images it is just the media_type test, and with neither type it is empty.
     */
    protected fun buildSelection(mediaTypes: Collection<MediaFileType>): String {
        return StringBuilder().apply {
            val isVideoAllowed = mediaTypes.contains(MediaFileType.Video)
            if (isVideoAllowed) {
                append(buildMimeTypeSelection())
            }
            if (mediaTypes.contains(MediaFileType.Image)) {
                if (isVideoAllowed) {
                    append(" OR ")
                }

                append("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
            }
        }.toString()
    }

    protected fun buildMimeTypeSelection(): String {
        return StringBuilder()
            .run {
                // setOf keeps insertion order, so the clauses appear in the order listed. Inside
                // apply, forEachIndexed and size belong to the mapped list, while append still
                // reaches the StringBuilder from run.
                SUPPORTED_MIME_TYPES
                    .map { mimeType -> "${MediaStore.Video.Media.MIME_TYPE}='$mimeType'" }
                    .apply {
                        append("((")
                        forEachIndexed { index, mimeType ->
                            append(mimeType)
                            // OR goes only between clauses, never after the last one.
                            if (index < size - 1) {
                                append(" OR ")
                            }
                        }
                    }

                // Closes the MIME group, then the outer group after the duration test. MediaStore
                // stores the DURATION column in milliseconds.
                append(") AND ${MediaStore.Video.Media.DURATION} >= $minSourceVideoDuration)")
            }
            .toString()
    }
}
