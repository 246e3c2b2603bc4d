/*
 * Implements a track-category repository on top of the Mubert API, exposing a category tree and
 * generated tracks per category. Categories are fetched once through getPlayMusic and kept in
 * memory as a tree. Tracks are produced by requesting several generation tasks, then polling
 * trackStatus once a second until every task from that batch reports DONE. Network and parsing
 * errors are converted to BrowserResult.Failure by makeSafeApiCall. Finished tracks are kept in an
 * expiring LRU cache keyed by category, and later pages append to that cached list.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.MubertApiConfig
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.Fetcher
import com.fenriro.sdk.audiobrowser.domain.SourceFactory
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackCategoryRepository
import com.fenriro.sdk.core.cache.ExpiringLruCache
import com.fenriro.sdk.core.cache.Tree
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.extensions.contains
import com.fenriro.sdk.core.network.NetworkUnavailableException
import retrofit2.HttpException
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class MubertTrackLoader(
    private val context: Context,
    private val mubertApiService: MubertClient,
    private val mubertApiConfig: MubertApiConfig,
    private val getPlayMusicMapper: Fetcher<GetPlayMusicResponse, Tree<TrackCategory>>,
    private val requestTrackMapper: Fetcher<RequestTrackResponse, GenerateTrackTask>,
    private val trackStatusMapper: Fetcher<TrackStatusResponse, List<GenerateTrackTask>>,
    private val apiExceptionParser: SourceFactory
) : TrackCategoryRepository {

    /**
     * Read from a string resource on first use; LazyThreadSafetyMode.NONE adds no locking around
     * that first read.
     */
    private val mubertKey by lazy(LazyThreadSafetyMode.NONE) {
        context.getString(R.string.mubert_api_key)
    }

    /**
     * Set once by loadCategories after the first successful fetch and never refreshed afterwards.
     */
    private lateinit var categoriesTree: Tree<TrackCategory>
    /**
     * Holds at most 10 categories, each entry expiring after EXPIRATION_MS; each value is the full
     * list accumulated across pages.
     */
    private val tracksCache =
        ExpiringLruCache<TrackCategory, List<DurationTrackData>>(maxSize = 10, expirationTimeMs = EXPIRATION_MS)

    /**
     * Issues one requestTrack call on the IO dispatcher and returns its Deferred for
     * generateTracks to await.
     */
    private suspend fun requestTrackAsync(
        requestTrackRequestParams: RequestTrackRequestParams
    ): Deferred<RequestTrackResponse> {
        return coroutineScope {
            async(Dispatchers.IO) { mubertApiService.mubertApi.requestTrack(requestTrackRequestParams) }
        }
    }

    private suspend fun generateTracks(category: TrackCategory): List<BrowserResult<GenerateTrackTask>> =
        withContext(Dispatchers.IO) {
            // A non-TRACKS category throws IllegalArgumentException here. The caller's
            // makeSafeApiCall turns that into UnknownError.
            require(category.type == TrackCategory.Type.TRACKS)

            // The playlist id is built from the CATEGORY and GROUPS ancestors plus this node, e.g.
            // ids 1, 4 and 2 give "1.4.2"; a missing ancestor is rendered as the text "null".
            val subCategory = category.findByType(TrackCategory.Type.CATEGORY)
            val group = category.findByType(TrackCategory.Type.GROUPS)
            val playlistIndex = "${subCategory?.id}.${group?.id}.${category.id}"

            val body = RequestTrackParams(
                mubertApiKey = mubertKey,
                playlist = playlistIndex,
                duration = mubertApiConfig.generatedTrackDurationSec.toString(),
                format = mubertApiConfig.generatedTrackFormat,
                intencity = mubertApiConfig.generatedTrackIntencity,
                bitrate = mubertApiConfig.generateTrackBitrate.toString()
            )
            val requestTrackRequestParams = RequestTrackRequestParams(params = body)
            // One request per configured track; every request sends the same parameters.
            val deferredTrackList = List(mubertApiConfig.generatedTracksAmount) {
                requestTrackAsync(requestTrackRequestParams = requestTrackRequestParams)
            }
            // Results keep request order, and each mapper result may be Data or Failure
            // independently.
            deferredTrackList.map { requestTrackMapper.fetch(it.await()) }
        }

    /**
     * Returns status for every task tied to the API key; loadTracksInternal narrows it to its own
     * batch.
     */
    private suspend fun checkTracksStatus(): BrowserResult<List<GenerateTrackTask>> {
        val body = BaseParams(mubertApiKey = mubertKey)
        val trackStatusRequestParams = TrackStatusRequestParams(params = body)
        return withContext(Dispatchers.IO) {
            val response = mubertApiService.mubertApi.trackStatus(trackStatusRequestParams)
            trackStatusMapper.fetch(response)
        }
    }

    /**
     * Every error path logs and yields a Failure, so callers only ever inspect BrowserResult.
     */
    private suspend fun <ResponseType : Any> makeSafeApiCall(
        apiCall: suspend () -> BrowserResult<ResponseType>
    ): BrowserResult<ResponseType> = withContext(Dispatchers.IO) {
        try {
            apiCall()
        } catch (e: HttpException) {
            Log.e("MubertTrackLoader", "Mubert api error", e)
            BrowserResult.Failure(
                apiExceptionParser.create(
                    ApiException(
                        code = e.code(),
                        text = e.message()
                    )
                )
            )
        } catch (e: NetworkUnavailableException) {
            Log.e("MubertTrackLoader", "Mubert api error", e)
            BrowserResult.Failure(AudioBrowserError.ConnectionError())
        } catch (e: ConnectException) {
            Log.e("MubertTrackLoader", "Mubert api error", e)
            BrowserResult.Failure(AudioBrowserError.ConnectionError())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates; it must stay ahead of the generic
            // Exception catch, which would otherwise swallow it as UnknownError.
            throw e
        } catch (e: Exception) {
            Log.e("MubertTrackLoader", "Mubert api error", e)
            BrowserResult.Failure(AudioBrowserError.UnknownError())
        }
    }

    /**
     * Performs no caching itself; loadCategories stores the result.
     */
    private suspend fun loadCategoriesInternal(): BrowserResult<Tree<TrackCategory>> =
        makeSafeApiCall {
            val body = BaseParams(mubertApiKey = mubertKey)
            val getPlayMusicRequestParams = GetPlayMusicRequestParams(params = body)
            val response = mubertApiService.mubertApi.getPlayMusic(getPlayMusicRequestParams)
            getPlayMusicMapper.fetch(response)
        }

    private suspend fun loadTracksInternal(category: TrackCategory?): BrowserResult<List<DurationTrackData>> =
        makeSafeApiCall {
            if (category == null) {
                BrowserResult.Failure(AudioBrowserError.UnknownError())
            } else {
                val generateTrackResults = generateTracks(category = category)
                // If generatedTracksAmount is zero the list is empty, all() is true and first()
                // throws, which makeSafeApiCall reports as UnknownError.
                if (generateTrackResults.all { it is BrowserResult.Failure }) {
                    BrowserResult.Failure((generateTrackResults.first() as BrowserResult.Failure).exception)
                } else {
                    // Tasks that failed to start are dropped, so polling waits only on the ones
                    // that did.
                    val generateTracksTaskIdList = generateTrackResults
                        .filterIsInstance<BrowserResult.Data<GenerateTrackTask>>()
                        .map { it.data.id }

                    // Poll the generation status until all requested tracks are done
                    var tracks = emptyList<GenerateTrackTask>()
                    delay(1000L)
                    var statusResult = checkTracksStatus()
                    var tracksResult: BrowserResult<List<DurationTrackData>>

                    // Runs until the status call fails, none of this batch's tasks appear in the
                    // status list, or all of them are DONE, waiting one second between checks.
                    loop@ while (true) {
                        when (statusResult) {
                            is BrowserResult.Failure -> {
                                tracksResult = BrowserResult.Failure(statusResult.exception)
                                break@loop
                            }
                            is BrowserResult.Data -> {
                                // Only tasks from this batch count, so other tasks under the same
                                // key cannot end or stall the wait.
                                tracks = statusResult.data.filter {
                                    generateTracksTaskIdList.contains(it.id)
                                }
                            }
                            else -> Unit
                        }

                        if (tracks.isEmpty()) {
                            tracksResult = BrowserResult.Failure(AudioBrowserError.EmptyCategoryError())
                            break@loop
                        }

                        if (areAllTracksDone(tracks)) {
                            // New tracks are appended to what is already cached for the category,
                            // so each loaded page grows the list.
                            val result1 = tracksCache.get(category)?.toMutableList() ?: mutableListOf()
                            result1.addAll(
                                tracks.mapIndexed { index, task ->
                                    DurationTrackData.createRemote(
                                        title = "Track ${result1.size + index + 1}",
                                        uri = Uri.parse(task.url),
                                        durationMs = TimeUnit.SECONDS.toMillis(mubertApiConfig.generatedTrackDurationSec.toLong())
                                    )
                                }
                            )
                            tracksResult = BrowserResult.Data(result1)
                            break@loop
                        }
                        delay(1000L)
                        statusResult = checkTracksStatus()
                    }

                    tracksResult
                }
            }
        }

    /**
     * A status other than DONE on any task keeps the loop polling.
     */
    private fun areAllTracksDone(tracks: List<GenerateTrackTask>): Boolean =
        tracks.all { it.status == TrackStatus.DONE }

    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOrder: SortOrder,
        query: String,
    ): BrowserResult<List<TrackCategory>> = withContext(Dispatchers.IO) {
        // The tree is loaded lazily on the first call; on failure the field stays unset and the
        // next call retries.
        if (!::categoriesTree.isInitialized) {
            when (val response = loadCategoriesInternal()) {
                is BrowserResult.Failure -> return@withContext response
                is BrowserResult.Data<Tree<TrackCategory>> -> categoriesTree = response.data
            }
        }

        val node = if (category == null) {
            // With no category, the second level of the tree is returned: children of every
            // top-level node, flattened.
            categoriesTree.root.children.flatMap { it.children }
        } else {
            // An unknown category yields null here and therefore an empty list, not a Failure.
            categoriesTree.find(category)?.children
        }
        BrowserResult.Data(
            (node?.map { it.getData() } ?: emptyList())
                .filter { it.title.contains(query) }
        )
    }

    override suspend fun loadTracks(
        category: TrackCategory?,
        effectType: EffectType,
        sortOrder: SortOrder,
        query: String,
        page: Int,
        pageSize: Int
    ): BrowserResult<List<DurationTrackData>> = withContext(Dispatchers.IO) {
        // Rejected here before loadTracksInternal, which repeats the same null check.
        if (category == null) {
            return@withContext BrowserResult.Failure(AudioBrowserError.UnknownError())
        }

        // Load tracks from cache or remote
        if ((page > 0) || tracksCache.get(category).isNullOrEmpty()) {
            when (val response = loadTracksInternal(category)) {
                is BrowserResult.Failure -> return@withContext response
                is BrowserResult.Data<List<DurationTrackData>> -> tracksCache.put(category, response.data)
            }
        }

        // Filter tracks
        BrowserResult.Data(
            tracksCache.get(category)
                .orEmpty()
                .filter {
                    it.title.contains(query)
                }
        )
    }

    /**
     * Reports true unconditionally, whatever the cache holds.
     */
    override fun hasCachedData() = true

    companion object {

        /**
         * Ten minutes, used as the lifetime of each tracksCache entry.
         */
        private val EXPIRATION_MS = TimeUnit.MINUTES.toMillis(10)
    }
}
