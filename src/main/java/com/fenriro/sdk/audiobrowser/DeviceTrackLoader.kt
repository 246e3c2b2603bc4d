/*
 * Lists the device's audio as DurationTrackData by merging files found under the draft storage's
 * audio directory with MediaStore rows flagged as music. The merged list is built once,
 * deduplicated by uri and cached, and later loadTracks calls only filter it by title until
 * needsReload becomes true again. setOnNewDataAvailable installs a MediaStore observer and a
 * directory watcher that mark the cache stale, refresh removes both, and categories are not
 * supported.
 */
package com.fenriro.sdk.audiobrowser

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.FileObserver
import android.provider.MediaStore
import android.util.Log
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackCategoryRepository
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.FileObserverFactory
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.media2.MediaDuration
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeviceTrackLoader(
    private val context: Context,
    private val draftManager: DraftRepository,
    private val audioDurationExtractor: MediaDuration,
) : TrackCategoryRepository {

    private companion object {
        val audioUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    private var contentObserver: ContentObserver? = null

    private var fileObserver: FileObserver? = null

    @SuppressLint("InlinedApi")
    private val projection = arrayOf(
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.DATE_ADDED,
    )

    private var audioDirTracks = emptyList<DurationTrackData>()

    private var deviceTracks = emptyList<DurationTrackData>()

    private var uniqueTracks = emptyList<DurationTrackData>()

    /**
     * Volatile because observer callbacks set it from other threads while loadTracks reads it; it
     * starts true so the first call loads.
     */
    @Volatile
    private var needsReload = true

    /**
     * Always reports no cache, even when uniqueTracks holds a previous load.
     */
    override fun hasCachedData(): Boolean {
        return false
    }

    override suspend fun loadCategories(
        parent: TrackCategory?,
        sortOrder: SortOrder,
        query: String
    ): BrowserResult<List<TrackCategory>> {
        throw UnsupportedOperationException("${DeviceTrackLoader::class.java.name} has no categories")
    }

    override suspend fun loadTracks(
        category: TrackCategory?,
        effectType: EffectType,
        sort: SortOrder,
        query: String,
        requestedPage: Int,
        pageSize: Int
    ): BrowserResult<List<DurationTrackData>> = runCatching {
        // The flag is cleared before loading, so a change notification arriving during the load
        // sets it again and the next call reloads. The sort order is used only here, so a later
        // call with a different sort gets the cached order.
        if (needsReload) {
            needsReload = false
            deviceTracks = loadTracksFromAudioDir()
            audioDirTracks = loadTracksFromDevice(sort)
            // distinctBy keeps the first occurrence, and the audio-directory scan comes first, so
            // when both sources yield an equal uri the entry with the extracted duration and
            // file-name title wins.
            uniqueTracks = (deviceTracks + audioDirTracks).distinctBy { it.uri }
        }
        // Case-sensitive substring match on the title; the whole filtered list is returned, not a
        // page.
        uniqueTracks.filter { it.title.contains(query) }
    }.fold<BrowserResult<List<DurationTrackData>>, List<DurationTrackData>>(
        onSuccess = { BrowserResult.Data(it) },
        onFailure = {
            Log.w("DeviceTrackLoader", it)
            needsReload = true
            BrowserResult.Failure(AudioBrowserError.UnknownError())
        }
    )

    override fun refresh() {
        // Removes the observers rather than reloading; no later change marks the cache stale until
        // setOnNewDataAvailable runs again.
        contentObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        contentObserver = null

        fileObserver?.stopWatching()
        fileObserver = null
    }

    @SuppressLint("InlinedApi")
    override fun setOnNewDataAvailable(onNewDataAvailable: () -> Boolean?) {
        val mediaObserver =
            object: ContentObserver(null) {
                override fun deliverSelfNotifications(): Boolean {
                    return true
                }

                override fun onChange(selfChange: Boolean) {
                    // Only an explicit true marks the cache stale; false or null leave the cached
                    // list in use.
                    if (onNewDataAvailable() == true) {
                        needsReload = true
                    }
                }
            }
        context.contentResolver.registerContentObserver(audioUri, true, mediaObserver)
        // Watches the same directory that loadTracksFromAudioDir scans, for finished writes and
        // deletions; the event type and path are ignored.
        val destDirObserver =
            FileObserverFactory.createObserver(
                draftManager.createStorage(null).audioDirectory,
                FileObserver.CLOSE_WRITE or FileObserver.DELETE) { _: Int, _: String? ->
                    if (onNewDataAvailable() == true) {
                        needsReload = true
                    }
            }
        destDirObserver.startWatching()

        contentObserver = mediaObserver
        fileObserver = destDirObserver
    }

    private fun parseTrack(cursor: Cursor): DurationTrackData {
        val uri = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
        val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
        return DurationTrackData.createLocal(
            title,
            Uri.parse(uri),
            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
        )
    }

    private suspend fun loadTracksFromDevice(sortOrder: SortOrder): List<DurationTrackData> {
        return withContext(Dispatchers.IO) {
            val selection = "${MediaStore.Audio.Media.IS_MUSIC} != 0"
            val selectionArgs = null
            val cursor =
                context.contentResolver.query(
                    audioUri,
                    projection,
                    selection,
                    selectionArgs,
                    buildSortOrder(sortOrder)
                )
                    ?: return@withContext emptyList()

            // Each step moves the same cursor forward and yields it; because the sequence is lazy,
            // map parses each row before the cursor advances, and the sequence ends when
            // moveToNext returns false. The cursor is closed after all rows are read.
            generateSequence {
                if (cursor.moveToNext()) {
                    cursor
                } else {
                    null
                }
            }
                .map { parseTrack(it) }
                .toList()
                .also { cursor.close() }
        }
    }

    private suspend fun loadTracksFromAudioDir(): List<DurationTrackData> {
        return withContext(Dispatchers.IO) {
            val destDir = draftManager.createStorage(null).audioDirectory
            destDir
                .walk()
                .filter {
                    val mediaType = MediaType.findType(it.name)
                    mediaType == MediaType.AUDIO
                }
                .mapNotNull {
                    // A file whose duration read throws IllegalArgumentException or IOException is
                    // logged and skipped; other exceptions fail the whole load.
                    return@mapNotNull try {
                        DurationTrackData.createLocal(
                            title = it.nameWithoutExtension,
                            uri = Uri.fromFile(it),
                            durationMs = audioDurationExtractor.getDurationMillis(it.path),
                        )
                    } catch (e: IllegalArgumentException) {
                        Log.w("DeviceTrackLoader", "DurationExtractor exception: ${e.message}")
                        null
                    } catch (e: IOException) {
                        Log.w("DeviceTrackLoader", "DurationExtractor exception: ${e.message}")
                        null
                    }
                }
                .toList()
        }
    }

    private fun buildSortOrder(sortOrder: SortOrder): String? {
        // NONE gives no ORDER BY; otherwise rows sort by DATE_ADDED followed by the SortOrder's
        // string form. This orders only the MediaStore rows, which follow the audio-directory
        // files.
        return if (sortOrder != SortOrder.NONE) {
            val sortColumn = MediaStore.Audio.Media.DATE_ADDED
            "$sortColumn $sortOrder"
        } else {
            null
        }
    }
}
