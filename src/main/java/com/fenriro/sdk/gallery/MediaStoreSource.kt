/*
 * Reads images and videos from the Android MediaStore through the context's ContentResolver and
 * turns the rows into gallery resources and album entries. Three lists are cached in memory: mixed
 * media from the files table, images only, and videos only. Each list is filled on its first
 * request and reused until refresh clears it. Every query sorts by date added, newest first, and
 * each cursor is closed once its rows have been read. Rows whose built uri is empty are dropped
 * before the lists are cached.
 */
package com.fenriro.sdk.gallery

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.data.VideoMetadataReader
import com.fenriro.sdk.core.extensions.isNotEmptyUri
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.core.ui.ScaleFactor
import com.fenriro.sdk.gallery.model.CollectionItem
import com.fenriro.sdk.gallery.model.GalleryResource
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource

/**
 * MediaStore API based images and videos provider
 */
internal class MediaStoreSource(
    context: Context,
    minVideoSourceDuration: Long
) : MediaStoreGallery(context, minVideoSourceDuration), MediaRepository {

    /**
     * ALL_PROJECTION covers the columns that both resource builders read, so one files-table row
     * can become either an image or a video resource.
     */
    companion object Defaults {

        private val PICTURE_PROJECTION = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.DATE_ADDED)

        private val VIDEO_PROJECTION = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )

        private val ALL_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
        )

        /**
         * Only the id, bucket name and media type are needed to group rows into albums and build
         * each item's content uri.
         */
        private val ALBUM_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        )
    }

    private val context = context

    /**
     * Cached result of filterItems, which is reused only while mediaFilter equals the set of types
     * it was queried for.
     */
    private var media: List<GalleryResource>? = null

    private var mediaFilter: Set<MediaType>? = null

    /**
     * Cached result of getFolders; null until the first call and again after refresh.
     */
    private var videos: List<VideoGalleryResource>? = null

    /**
     * Cached result of getCategories, with the same lifecycle as videos.
     */
    private var images: List<ImageGalleryResource>? = null

    /**
     * Groups the matched rows by bucket name in query order, so each album's first uri is its
     * newest item and serves as its thumbnail. For example, rows A/1, B/2, A/3 give album A with 2
     * items (thumbnail 1) and album B with 1 item.
     */
    override fun findAlbums(parentAlbumTitle: String, mediaTypes: Collection<MediaType>): List<CollectionItem> {
        val selection = buildSelection(mediaTypes)

        val cursor: Cursor? = context.contentResolver.query(filesUri, ALBUM_PROJECTION, selection, null, "date_added DESC")

        val folders = mutableMapOf<String, MutableList<Uri>>()
        cursor?.apply {
            while (moveToNext()) {
                val resourceId = getLong(getColumnIndex(MediaStore.MediaColumns._ID))
                // Rows with a null bucket name are grouped under an empty album title.
                val albumName = getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME).let { idx ->
                    if (isNull(idx)) null else getString(idx)
                } ?: ""

                // Any media type other than image, including unexpected values, is treated as a
                // video when the uri is built.
                val mediaType = when (getInt(getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))) {
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> imagesUri
                    else -> videosUri
                }

                val uri: Uri = ContentUris.withAppendedId(mediaType, resourceId)
                // The row is added to an existing album list, or a new list is started.
                // mutableMapOf keeps albums in the order they are first seen.
                when (val screenFolder = folders[albumName]) {
                    is MutableList<Uri> -> screenFolder.add(uri)
                    else -> folders[albumName] = mutableListOf(uri)
                }
            }
        }
        // If the query returned null, the map stays empty and the result holds only the parent
        // entry, with a count of 0.
        cursor?.close()

        // uriList is never empty, because a list is only created together with its first uri, so
        // first() cannot throw.
        val foldersList: MutableList<CollectionItem> = folders.map { (albumName: String, uriList: MutableList<Uri>) ->
            CollectionItem.Child(uriList.first(), albumName, uriList.size)
        }.toMutableList()

        // The parent entry always goes first, and its count is the sum of all album counts, which
        // is every matched row. Uri.EMPTY is used when getUri returns null.
        foldersList.add(
            0,
            CollectionItem.Parent(thumbnailSourceUri = getUri() ?: Uri.EMPTY, title = parentAlbumTitle, itemsCount = foldersList.sumOf(CollectionItem::itemsCount))
        )

        return foldersList
    }

    /**
     * Query images and videos of the given media types
     *
     * If the items of the same media types have already been queried, new query won`t be performed
     *
     * @return List of items with non-empty uri
     */
    override fun filterItems(mediaTypes: Collection<MediaType>): List<GalleryResource> = media?.takeIf { mediaFilter == mediaTypes.toSet() } ?: queryMedia(mediaTypes).filter { it.sourceUri.isNotEmptyUri()}.also { media = it; mediaFilter = mediaTypes.toSet() }

    /**
     * Clears cached data
     *
     * New query will be performed after refresh
     */
    override fun refresh() {
        // Nulling the lists makes the next getter call query again. filterItems queries again
        // whenever media is null, whatever mediaFilter still holds.
        media = null
        videos = null
        images = null
        super.refresh()
    }

    /**
     * Returns image rows from the images table with no selection, newest first, without empty
     * uris, and keeps them in images.
     */
    override fun getCategories(): List<ImageGalleryResource> = images ?: queryResources().filter { it.sourceUri.isNotEmptyUri()}.also { images = it }

    /**
     * Returns video rows from the videos table, limited by buildMimeTypeSelection, newest first,
     * without empty uris, and keeps them in videos.
     */
    override fun getFolders(): List<VideoGalleryResource> = videos ?: queryLatestCursor().filter { it.sourceUri.isNotEmptyUri()}.also { videos = it }

    /**
     * Queries the files table so that images and videos come back in one date-ordered list, and
     * each row is dispatched on its media type.
     */
    private fun queryMedia(mediaTypes: Collection<MediaType>): List<GalleryResource> {
        val selection = buildSelection(mediaTypes)
        val cursor: Cursor? = context.contentResolver.query(filesUri, ALL_PROJECTION, selection, null, "date_added DESC")
        return cursor.mapRows { resourceCursor ->
            createImageResource(resourceCursor)
        }.also { cursor?.close() }
    }

    /**
     * No selection is passed, so every row of the images table is read.
     */
    private fun queryResources(): List<ImageGalleryResource> {
        val cursor: Cursor? = context.contentResolver.query(
            imagesUri,
            PICTURE_PROJECTION,
            null,
            null,
            "date_added DESC"
        )

        return cursor.mapRows { resourceCursor ->
            resourceCursor.run {
                createResource(this)
            }
        }.also { cursor?.close() }
    }

    private fun queryLatestCursor(): List<VideoGalleryResource> {
        val cursor: Cursor? = context.contentResolver.query(
            videosUri,
            VIDEO_PROJECTION,
            buildMimeTypeSelection(),
            null,
            "date_added DESC"
        )

        return cursor.mapRows { resourceCursor ->
            resourceCursor.run {
                createVideoResource(this)
            }
        }.also { cursor?.close() }
    }

    // Creates an image or a video resource depending on the row's media type
    private fun createImageResource(cursor: Cursor): GalleryResource {
        return when (cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> createResource(cursor)
            else -> createVideoResource(cursor)
        }
    }

    /**
     * The uri is always built on imagesUri, so image rows read from the files table also get an
     * images-table uri. Every column read here is present in both PICTURE_PROJECTION and
     * ALL_PROJECTION.
     */
    private fun createResource(cursor: Cursor): ImageGalleryResource {
        val resourceId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
        val album = cursor.getStringOrEmpty(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
        val mimeType = cursor.getStringOrEmpty(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
        val pictureWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH))
        val pictureHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT))
        return ImageGalleryResource(
            sourceUri = ContentUris.withAppendedId(imagesUri, resourceId),
            album = album,
            width = pictureWidth,
            height = pictureHeight,
            mimeType = mimeType,
            validationResult = null,
        )
    }

    /**
     * Every column read here is present in both VIDEO_PROJECTION and ALL_PROJECTION, so rows from
     * either query can be passed in.
     */
    private fun createVideoResource(cursor: Cursor): VideoGalleryResource {
        val resourceId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
        // Duration is read as text and parsed. A value that does not parse as a Long gives null,
        // which is stored as 0 ms below.
        val duration = cursor.getStringOrEmpty(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)).toLongOrNull()
        val mimeType = cursor.getStringOrEmpty(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
        var videoWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH))
        var videoHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT))
        val album = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME).let{ idx->
            if (cursor.isNull(idx)) null else cursor.getString(idx)
        } ?: ""
        // The uri is always built on videosUri, even for rows read from filesUri.
        val uri = ContentUris.withAppendedId(videosUri, resourceId)
        // When MediaStore reports a zero width or height, both values are read from the uri with
        // VideoMetadataReader, and use closes the reader afterwards. If create returns null, the
        // stored values are kept. For example, width 0 and height 1080 triggers a read, and both
        // numbers are replaced.
        if (videoWidth == 0 || videoHeight == 0) VideoMetadataReader.create(context, uri)?.use {
            videoWidth = it.width
            videoHeight = it.height
        }
        // Speed is fixed at the X1 scale factor, and validationResult starts as null.
        return VideoGalleryResource(
            durationMs = duration ?: 0,
            speed = ScaleFactor.X1.value,
            sourceUri = uri,
            album = album,
            height = videoHeight,
            width = videoWidth,
            mimeType = mimeType,
            validationResult = null,
        )
    }
}
