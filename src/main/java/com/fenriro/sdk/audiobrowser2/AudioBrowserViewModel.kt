/*
 * Drives an audio track browser as a reducer over a stack of AudioBrowserState screens. UI calls
 * and finished background work are emitted as PlayerAction values into actionFlow. One scan
 * collector records each action in recentActions and runs processAction for its side effects, such
 * as starting loads or downloads and sending player commands. It then applies any returned
 * BrowseAction to the stack, whose top is published as browserState. Loads and downloads run in
 * loadJob and downloadJob, each new one cancelling the one before, and report back by emitting
 * more actions, so the stack only ever changes inside the scan.
 */
package com.fenriro.sdk.audiobrowser2

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.AudioBrowserState
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.ContentData
import com.fenriro.sdk.audiobrowser.ContentLoader
import com.fenriro.sdk.audiobrowser.SourceMode
import com.fenriro.sdk.audiobrowser.TrackListState
import com.fenriro.sdk.audiobrowser.UriDownloader
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackCategoryRepository
import com.fenriro.sdk.core.cache.BoundedList
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.MediaPlayer
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan

/**
 * Input actions fed to the scan; processAction maps each one to side effects and, optionally, to a
 * BrowseAction that reshapes the state stack.
 */
private sealed class PlayerAction {
    object Refresh : PlayerAction()

    object Next : PlayerAction()

    object Clear : PlayerAction()

    object Reset : PlayerAction()

    object Back : PlayerAction()

    object Stop : PlayerAction()

    object Pause : PlayerAction()

    object Close : PlayerAction()

    object Prev : PlayerAction()

    object Resume : PlayerAction()

    object Skip : PlayerAction()

    object Collapse : PlayerAction()

    object Expand : PlayerAction()

    data class OpenCategory(
        val data: ChosenItem.Category,
        val replaceExisting: Boolean = true,
    ) : PlayerAction()
    data class PerformSearch(
        val query: String,
    ) : PlayerAction()

    data class SetLoadingStatus(
        val status: TrackListState,
    ) : PlayerAction()

    data class TogglePlayback(
        val track: DurationTrackData,
    ) : PlayerAction()

    data class StartDownloadingTrack(
        val track: DurationTrackData,
        val categoryTitle: String,
    ) : PlayerAction()

    data class FinishDownloadingTrack(
        val track: DurationTrackData,
    ) : PlayerAction()
}

/**
 * Stack mutations produced by processAction and carried out by applyEffect; each one replaces or
 * pushes states on the browsing stack.
 */
private sealed class BrowseAction {
    object Refresh : BrowseAction()
    data class OpenCategory(
        val data: ChosenItem.Category,
        val replaceExisting: Boolean = true
    ) : BrowseAction()
    data class PerformSearch(
        val query: String,
    ) : BrowseAction()

    data class LoadMoreTracks(val category: TrackCategory?, val status: TrackListState) : BrowseAction()

    object Back : BrowseAction()

    data class RetryLastOperation(
        val lastAction: PlayerAction
    ) : BrowseAction()

    data class SetLoadingStatus(
        val status: TrackListState
    ) : BrowseAction()

    data class SetSelectedTrack(
        val track: DurationTrackData?
    ) : BrowseAction()

    data class StartDownloadingTrack(
        val track: DurationTrackData
    ) : BrowseAction()

    data class FinishDownloadingTrack(
        val track: DurationTrackData
    ) : BrowseAction()
}

/**
 * View model for the Audio Browser UI.
 */
internal class AudioBrowserViewModel(
    private val remoteTrackLoader: TrackCategoryRepository,
    private val localTrackLoader: TrackCategoryRepository,
    private val audioPlayer: MediaPlayer,
    private val sdkDownloadManager: UriDownloader,
    private val audioTrackHolder: DraftHolder,
    private val connectionManager: ContentLoader,
    val trackDataValidator: UriValidator,
    val durationFormatter: DurationFormat,
    val audioBrowserConfig: SourceMode,
) : ViewModel() {

    /**
     * The running track or category load; loadTracks and loadCategories cancel it before starting
     * another, so only the most recent load reports a status.
     */
    private var loadJob: Job? = null
    /**
     * The running download; cancelDownload clears it and every new load or download calls that
     * first, so at most one download is tracked at a time.
     */
    private var downloadJob: Job? = null

    /**
     * One-shot signal posted with true when a Back action is processed, including the one
     * loadInitialContent emits in LOCAL mode and the one requestStoragePermission emits.
     */
    private val _loadingEvents = MutableLiveData<ConsumableValue<Boolean>>()
    val loadingEvents: LiveData<ConsumableValue<Boolean>>
        get() = _loadingEvents

    /**
     * Player progress in the units the player listener reports; starts at 0 and is read by the
     * Clear action to resume looping from the current point.
     */
    private val _playbackPosition = MutableLiveData(0L)
    val playbackPosition: LiveData<Long>
        get() = _playbackPosition

    private val _browserState = MutableLiveData<AudioBrowserState?>()
    val browserState: LiveData<AudioBrowserState?>
        get() = _browserState

    /**
     * One-shot signal posted only by the Skip action, and only when a track was selected and
     * playback had to be stopped.
     */
    private val _alertEvents = MutableLiveData<ConsumableValue<Boolean>>()
    val alertEvents: LiveData<ConsumableValue<Boolean>>
        get() = _alertEvents

    /**
     * Tracks the last value given to setActive so that only real transitions emit an action;
     * starts as true.
     */
    private var isForeground = true

    /**
     * A null value, before the source has emitted, counts as not connected in loadTracks.
     */
    val isConnected: LiveData<Boolean> = connectionManager.isLoading().asLiveData()
    val trackStatus: LiveData<TrackData> = audioTrackHolder.observeDraft()

    /**
     * History of processed actions, created with a bound of 10; the Resume action searches it for
     * the last retryable action and trims it.
     */
    private val recentActions = BoundedList<PlayerAction>(10)
    /**
     * Search text waiting to be debounced; replay of 1 keeps the latest query for the collector
     * started in init.
     */
    private val queryFlow = MutableSharedFlow<String>(replay = 1)
    /**
     * Single entry point for all actions. tryEmit never suspends, so actions can be sent from UI
     * calls, listeners and the scan itself.
     */
    private val actionFlow = MutableSharedFlow<PlayerAction>(replay = 1, extraBufferCapacity = 1)

    init {
        // Main.immediate starts collecting at once, before the rest of init emits anything. flowOn
        // moves the scan and map upstream onto Dispatchers.Default, while the collect that writes
        // browserState stays on the main thread.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            actionFlow.scan(createInitialStack()) { stack, action ->
                if (stack.empty()) return@scan stack
                // The action is recorded before it is processed, so a Resume action is already in
                // the history when it searches and trims it.
                recentActions.add(action)
                // The same Stack instance is mutated and returned on every step. scan also emits
                // the initial stack first, so browserState gets the initial state before any
                // action.
                processAction(stack.peek(), action)?.let { stack.applyEffect(it) }
                stack
            }.map { stack ->
                if (stack.empty()) {
                    null
                } else {
                    stack.peek()
                }
            }
                .flowOn(Dispatchers.Default)
                .collect { _browserState.value = it }
        }

        // Seeds the history so that Resume can find and trim a Refresh entry even before one has
        // passed through the flow.
        recentActions.add(PlayerAction.Refresh)

        // Starts the first load straight away, without going through actionFlow; its result comes
        // back later as a SetLoadingStatus or Skip action.
        loadInitialContent()

        // Position updates from the player are written straight into playbackPosition, bypassing
        // the state stack.
        audioPlayer.setProgressListener {
            _playbackPosition.value = it
        }

        // The 200 ms debounce means only the last query typed within that window loads. For
        // example, typing "a" then "ab" 100 ms apart loads only "ab".
        viewModelScope.launch {
            queryFlow
                .debounce(timeoutMillis = 200)
                .collect { loadForQuery(it) }
        }
        // New local data triggers a reload only while the top screen shows Empty content; Pause
        // then reloads local tracks with the current query. The listener always returns true.
        localTrackLoader.setOnNewDataAvailable {
            if (browserState.value?.contentData is ContentData.Empty) {
                actionFlow.tryEmit(PlayerAction.Pause)
            }
            true
        }
        // Started last, after all listeners are set; onCleared stops it.
        connectionManager.start()
    }

    /**
     * Works on the current top state and returns null when the action only needs side effects and
     * leaves the stack alone. Loads started here report back later through new actions, never
     * through the returned value.
     */
    private fun processAction(state: AudioBrowserState, action: PlayerAction): BrowseAction? {
        return when (action) {
            is PlayerAction.Next -> {
                // Next retries through the Resume path, but only when the screen has remote
                // content, meaning Categories or Tracks.
                if (state.contentData != ContentData.Empty) {
                    retryLastLoad()
                }
                null
            }
            is PlayerAction.Clear -> {
                // Restarts looping from the last reported position, or from 0 if none was
                // reported.
                audioPlayer.setLoopingFrom(true, _playbackPosition.value ?: 0L)
                null
            }
            is PlayerAction.Refresh -> {
                loadInitialContent()
                null
            }
            is PlayerAction.PerformSearch -> {
                queryFlow.tryEmit(action.query)
                BrowseAction.PerformSearch(action.query)
            }
            is PlayerAction.Prev -> {
                // Prev reloads local tracks with an empty query and, through the Refresh effect,
                // shows an empty success screen with Empty content until the result arrives.
                loadTracks(query = "", loader = localTrackLoader)
                BrowseAction.Refresh
            }
            is PlayerAction.OpenCategory -> {
                val category = action.data.trackCategory
                // Grouping categories list sub-categories and all others list tracks. Both use the
                // current search query and the remote loader, matching the Categories or Tracks
                // content that applyEffect builds.
                if (category.isGrouping()) {
                    loadCategories(category = category, query = state.searchQuery, loader = remoteTrackLoader)
                } else {
                    loadTracks(query = state.searchQuery, category = category, loader = remoteTrackLoader)
                }
                BrowseAction.OpenCategory(action.data, action.replaceExisting)
            }
            is PlayerAction.Expand -> {
                // Category and query come from the last published state, while the page check
                // below uses the stack top passed in.
                val contentData = browserState.value
                val category = contentData?.contentData as? ContentData.Tracks
                val query = contentData?.searchQuery ?: ""
                // Expand requires the top state's status to be Success. Any other status ignores
                // the request.
                val loadingStatus = state.loadingStatus as? TrackListState.Success ?: return null
                // The requested page is the count of items already shown. For example, with 20
                // tracks loaded, requestedPage is 20. Because a non-null category with a non-zero
                // page skips the progress job, loading more keeps playback running; with a null
                // category, playback is still stopped.
                loadTracks(
                    query = query,
                    category = category?.category,
                    loader = remoteTrackLoader,
                    requestedPage = loadingStatus.trackList.count(),
                )
                BrowseAction.LoadMoreTracks(category?.category, loadingStatus)
            }
            is PlayerAction.StartDownloadingTrack -> {
                // The download coroutine is started first; the returned effect then flags the
                // matching track as downloading in the current list.
                startDownload(action.track, action.categoryTitle)
                BrowseAction.StartDownloadingTrack(action.track)
            }
            is PlayerAction.Stop -> {
                // Clears the shared draft track, which trackStatus observes.
                audioTrackHolder.setDraft(null)
                null
            }
            is PlayerAction.SetLoadingStatus -> {
                BrowseAction.SetLoadingStatus(action.status)
            }
            is PlayerAction.FinishDownloadingTrack -> {
                cancelDownload()
                BrowseAction.FinishDownloadingTrack(action.track)
            }
            is PlayerAction.Back -> {
                // postValue is used because processAction runs on Dispatchers.Default.
                _loadingEvents.postValue(ConsumableValue(true))
                null
            }
            is PlayerAction.Reset -> {
                audioPlayer.pause()
                null
            }
            is PlayerAction.Collapse -> {
                // Unlike Reset, which only pauses, Collapse also resets the player and clears the
                // selection. loadTracks emits it through onStopPlayback whenever it shows
                // progress.
                audioPlayer.pause()
                audioPlayer.reset()
                BrowseAction.SetSelectedTrack(null)
            }
            is PlayerAction.TogglePlayback -> {
                val track = action.track
                // Selecting the playing track again stops it and clears the selection. Any other
                // track replaces the player source and loops from 0.
                if (state.selectedTrack == track) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    BrowseAction.SetSelectedTrack(null)
                } else {
                    audioPlayer.setSource(track.uri)
                    audioPlayer.setLoopingFrom(true, 0)
                    BrowseAction.SetSelectedTrack(track)
                }
            }
            is PlayerAction.Resume -> {
                // Only Refresh, OpenCategory and StartDownloadingTrack can be retried; without a
                // recorded match, Refresh is used.
                val actionTypes = listOf(PlayerAction.Refresh::class, PlayerAction.OpenCategory::class, PlayerAction.StartDownloadingTrack::class)
                val lastAction = recentActions.lastOrNull { it::class in actionTypes } ?: PlayerAction.Refresh
                // lastIndexOf relies on data class equality. For example, with history [Refresh,
                // OpenCategory(A), PerformSearch, Resume], n is 1 and three entries are removed,
                // leaving [Refresh]. A default Refresh that is not in the list gives n = -1 and
                // removes nothing.
                val n = recentActions.lastIndexOf(lastAction)
                // drop the retried action and everything recorded after it
                if (n >= 0) repeat(recentActions.lastIndex - n + 1) {
                    recentActions.removeLast()
                }
                actionFlow.tryEmit(lastAction)
                BrowseAction.RetryLastOperation(lastAction)
            }
            is PlayerAction.Skip -> {
                if (state.selectedTrack != null) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    _alertEvents.postValue(ConsumableValue(true))
                }
                // Skip always replaces the status with a connection error, whether it came from a
                // failed load, a failed download or setActive(false).
                BrowseAction.SetLoadingStatus(
                    TrackListState.Error(AudioBrowserError.ConnectionError())
                )
            }
            is PlayerAction.Close -> {
                // Close stops playback and any download, then pops the top screen through the Back
                // effect.
                audioPlayer.pause()
                cancelDownload()
                BrowseAction.Back
            }
            is PlayerAction.Pause -> {
                // Only screens with Empty content, as in LOCAL mode, reload; the local loader is
                // used with the current query.
                if (state.contentData is ContentData.Empty) {
                    loadTracks(query = state.searchQuery, loader = localTrackLoader)
                }
                null
            }
        }
    }

    /**
     * Only called from the scan after the empty-stack guard, so the first peek or pop here always
     * finds a state. Most cases replace the top by popping and pushing a copied state.
     */
    private fun Stack<AudioBrowserState>.applyEffect(effect: BrowseAction) {
        when (effect) {
            is BrowseAction.Refresh -> {
                // A fresh, empty success screen with no query, selection or download.
                val newState = AudioBrowserState(
                    loadingStatus = TrackListState.Success(emptyList()),
                    contentData = ContentData.Empty,
                    searchQuery = "",
                    selectedTrack = null,
                    downloadedTrack = null,
                    lastChosenItem = null
                )
                // In LOCAL mode the top is replaced, keeping the stack depth; in other modes the
                // new screen is pushed above the current one.
                if (audioBrowserConfig == SourceMode.LOCAL) {
                    pop()
                }
                push(newState)
            }
            is BrowseAction.Back -> {
                // Removes the current screen. If the screen below has a category, that category is
                // opened again to reload its content.
                pop()
                // Popping the last screen leaves the stack empty, and from then on the scan
                // ignores every action and browserState is null.
                if (isEmpty()) return
                // A screen whose content is Empty or whose category is null stays as it is, with
                // no reload.
                val contentData = peek()
                val category = when (val data = contentData.contentData) {
                    is ContentData.Tracks -> data.category
                    is ContentData.Categories -> data.category
                    else -> null
                } ?: return
                val categoryItem = ChosenItem.Category(category)
                // replaceExisting is true, so the reopened category replaces the revealed screen
                // instead of stacking on top of it.
                emitOpenCategory(categoryItem)
            }
            is BrowseAction.OpenCategory -> {
                val category = effect.data.trackCategory
                val contentData = if (category.isGrouping()) {
                    ContentData.Categories(category)
                } else {
                    ContentData.Tracks(category)
                }
                // The retry flag is read from the top before it may be popped, so a category
                // opened during a retry keeps showing retry progress.
                val isPerformingSearch = peek().loadingStatus.let {
                    it is TrackListState.InProgress && it.isRetry
                }
                var categoryItem: ChosenItem? = null
                // Replacing passes the popped screen's lastChosenItem on to the new screen.
                // Otherwise the current screen stays below and records this category as its
                // lastChosenItem.
                if (effect.replaceExisting && !isEmpty()) {
                    categoryItem = pop().lastChosenItem
                } else {
                    val currentState = peek().copy(lastChosenItem = ChosenItem.Category(effect.data.trackCategory))
                    pop()
                    push(currentState)
                }
                val newState = AudioBrowserState(
                    loadingStatus = TrackListState.InProgress(isPerformingSearch),
                    contentData = contentData,
                    searchQuery = "",
                    selectedTrack = null,
                    downloadedTrack = null,
                    lastChosenItem = categoryItem
                )
                push(newState)
            }
            is BrowseAction.LoadMoreTracks -> {
                val currentState = peek()
                // A status that is not Success yields an empty list, although processAction only
                // creates this effect from a Success.
                val newTracks = (effect.status as? TrackListState.Success)?.trackList ?: emptyList()
                // The previously loaded tracks are shown as SuccessLoadMore while the next page
                // loads. The selection and download state carry over, and the search query is
                // kept.
                val contentData = AudioBrowserState(
                    loadingStatus = TrackListState.SuccessLoadMore(newTracks),
                    contentData = ContentData.Tracks(effect.category),
                    searchQuery = currentState.searchQuery,
                    selectedTrack = currentState.selectedTrack,
                    downloadedTrack = currentState.downloadedTrack,
                    lastChosenItem = newTracks.lastOrNull()
                )
                pop()
                push(contentData)
            }
            is BrowseAction.PerformSearch -> {
                // Only the query is stored here; the load itself starts when the debounced
                // queryFlow emits.
                val currentState = peek().copy(searchQuery = effect.query)
                pop()
                push(currentState)
                return
            }
            is BrowseAction.SetLoadingStatus -> {
                val contentData = peek()
                val status = effect.status
                // A fresh Success list is re-marked against the current selection, so the playing
                // track stays highlighted after a reload.
                val newStatus = if (status is TrackListState.Success) {
                    TrackListState.Success(markPlayingTrack(status.trackList, contentData.selectedTrack))
                } else {
                    status
                }
                val newState = contentData.copy(loadingStatus = newStatus)
                pop()
                push(newState)
            }
            is BrowseAction.SetSelectedTrack -> {
                val contentData = peek()
                val state = contentData.loadingStatus
                val status = when (state) {
                    is TrackListState.Success -> {
                        TrackListState.Success(markPlayingTrack(state.trackList, effect.track))
                    }
                    is TrackListState.SuccessLoadMore -> {
                        TrackListState.SuccessLoadMore(markPlayingTrack(state.trackList, effect.track))
                    }
                    else -> state
                }
                // A new selection becomes a Track item marked as playing and downloading. Clearing
                // the selection keeps the previous lastChosenItem only if a track had been
                // selected; otherwise it becomes null.
                val lastChosenItem = effect.track?.let { ChosenItem.Track(it, isPlaying = true, isDownloading = true) }
                    ?: if (contentData.selectedTrack != null) {
                        contentData.lastChosenItem
                    } else {
                        null
                    }
                val newState = contentData.copy(loadingStatus = status, selectedTrack = effect.track, lastChosenItem = lastChosenItem)
                pop()
                push(newState)
            }
            is BrowseAction.StartDownloadingTrack -> {
                // filterIsInstance drops any Category items from the list. Only the track whose id
                // matches the download gets isDownloading true.
                updateTracks {
                    it.filterIsInstance<ChosenItem.Track>().map {
                        it.copy(
                            isDownloading = it.durationTrackData.id == effect.track.id
                        )
                    }
                }
            }
            is BrowseAction.FinishDownloadingTrack -> {
                val contentData = peek()
                val track = effect.track
                // Only a track whose source is LOCAL is stored as downloaded; any other track
                // clears downloadedTrack.
                val downloadedTrack = if (track.source == StorageLocation.LOCAL) track else null
                val newState = contentData.copy(
                    downloadedTrack = downloadedTrack
                )
                pop()
                push(newState)
                // Every track in the list loses its downloading flag, whichever track finished.
                updateTracks {
                    it.filterIsInstance<ChosenItem.Track>().map {
                        it.copy(
                            isDownloading = false
                        )
                    }
                }
            }
            is BrowseAction.RetryLastOperation -> {
                // Marks the top as loading with the retry flag set; the re-emitted action does the
                // actual reload.
                if (!isEmpty()) {
                    val contentData = peek()
                    val currentState = contentData.copy(loadingStatus = TrackListState.InProgress(true))
                    pop()
                    push(currentState)
                }
            }
        }
    }

    /**
     * Each Track item's isPlaying becomes whether its id equals the selected track's id; Category
     * items pass through unchanged.
     */
    private fun markPlayingTrack(
        tracks: List<ChosenItem>,
        selectedTrack: DurationTrackData?,
    ): List<ChosenItem> {
        return tracks.map {
            if (it is ChosenItem.Track) {
                it.copy(
                    isPlaying = it.durationTrackData.id == selectedTrack?.id
                )
            } else {
                it
            }
        }
    }

    /**
     * Applies the transform only to the list inside a Success or SuccessLoadMore status, keeping
     * that status kind. Other statuses are left as they are, and the top state is replaced either
     * way.
     */
    private fun Stack<AudioBrowserState>.updateTracks(
        transform: (List<ChosenItem>) -> List<ChosenItem>,
    ) {
        val contentData = peek()
        val state = contentData.loadingStatus
        // For example, a Success holding 5 items becomes a Success holding whatever the transform
        // returns.
        val status = when (state) {
            is TrackListState.Success -> {
                TrackListState.Success(transform(state.trackList))
            }
            is TrackListState.SuccessLoadMore -> {
                TrackListState.SuccessLoadMore(transform(state.trackList))
            }
            else -> state
        }
        val newState = contentData.copy(loadingStatus = status)
        pop()
        push(newState)
    }

    /**
     * Called from inside applyEffect, so the new action is queued and runs after the current scan
     * step finishes.
     */
    private fun emitOpenCategory(data: ChosenItem.Category) {
        actionFlow.tryEmit(
            PlayerAction.OpenCategory(data, true)
        )
    }

    /**
     * The stack always starts with exactly one state, so the scan's empty check fails only after a
     * Back pops the last screen.
     */
    private fun createInitialStack(): Stack<AudioBrowserState> {
        return Stack<AudioBrowserState>().apply { add(createInitialState()) }
    }

    private fun createInitialState(): AudioBrowserState {
        // Remote modes start on Categories when the remote loader has cached data and on Tracks
        // otherwise, mirroring the choice in loadInitialContent. LOCAL starts on Empty content.
        val contentData = when (audioBrowserConfig) {
            SourceMode.REMOTE_LOCAL,
            SourceMode.REMOTE -> {
                if (remoteTrackLoader.hasCachedData()) {
                    ContentData.Categories(null)
                } else {
                    ContentData.Tracks(null)
                }
            }
            SourceMode.LOCAL -> ContentData.Empty
        }

        return AudioBrowserState(
            loadingStatus = TrackListState.InProgress(isRetry = false),
            contentData = contentData,
            searchQuery = "",
            selectedTrack = null,
            downloadedTrack = null,
            lastChosenItem = null
        )
    }

    /**
     * Loads the root level that matches createInitialState. LOCAL mode loads nothing here and only
     * signals loadingEvents through a Back action.
     */
    private fun loadInitialContent() {
        when (audioBrowserConfig) {
            SourceMode.REMOTE_LOCAL,
            SourceMode.REMOTE -> {
                if (remoteTrackLoader.hasCachedData()) {
                    loadCategories(query = "", loader = remoteTrackLoader)
                } else {
                    loadTracks(query = "", loader = remoteTrackLoader)
                }
            }
            SourceMode.LOCAL -> {
                // This Back action posts to loadingEvents and does not pop the stack; popping
                // comes only from the Close action.
                actionFlow.tryEmit(PlayerAction.Back)
            }
        }
    }

    /**
     * Loads that finish within 300 ms cancel this job before it fires, so no progress status is
     * shown for them. The job is launched in the caller's scope, which is the load coroutine.
     */
    private fun CoroutineScope.showDelayedProgress(): Job {
        return launch {
            // Only the wait runs on Dispatchers.Default; the state read and emit below run back in
            // the launching context.
            withContext(Dispatchers.Default) { delay(300) }
            val status = _browserState.value?.loadingStatus
            // Keeps the retry flag of the current progress status so the shown progress stays a
            // retry.
            val isPerformingSearch = status is TrackListState.InProgress && status.isRetry
            actionFlow.tryEmit(PlayerAction.SetLoadingStatus(TrackListState.InProgress(isPerformingSearch)))
        }
    }

    /**
     * Synchronized with the other loaders and cancelDownload so that job swaps never interleave.
     * Any running download is cancelled as well.
     */
    @Synchronized
    private fun loadCategories(
        category: TrackCategory? = null,
        query: String,
        loader: TrackCategoryRepository,
    ) {
        cancelDownload()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val progressJob = showDelayedProgress()
            val status = loadCategoryInternal(category, query, loader)
            progressJob.cancel()
            // A connection error becomes a Skip action, which also stops playback. Any other
            // result, including other errors, replaces the top screen's status.
            actionFlow.tryEmit(
                if (status is TrackListState.Error && status.error is AudioBrowserError.ConnectionError) {
                    PlayerAction.Skip
                } else {
                    PlayerAction.SetLoadingStatus(status)
                }
            )
        }
    }

    /**
     * Same cancel, load and report flow as loadCategories, with an extra connectivity check for
     * category loads. pageSize is passed through to the loader unchanged.
     */
    @Synchronized
    private fun loadTracks(
        query: String,
        category: TrackCategory? = null,
        loader: TrackCategoryRepository,
        requestedPage: Int = 0,
        pageSize: Int = 0,
    ) {
        cancelDownload()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Loading a specific category while not connected, with false or null counting as not
            // connected, reports Skip without calling the loader.
            if (category != null && isConnected.value != true) {
                actionFlow.tryEmit(PlayerAction.Skip)
                return@launch
            }
            // Loading more of a category is silent; every other track load stops playback through
            // onStopPlayback and shows delayed progress.
            val progressJob = if (category != null && requestedPage != 0) {
                null
            } else {
                onStopPlayback()
                showDelayedProgress()
            }
            // The loader runs on Dispatchers.Default inside loadTracksInternal; a cancelled load
            // never reaches the emit below.
            val status = loadTracksInternal(category, query, loader, requestedPage, pageSize)
            progressJob?.cancel()
            actionFlow.tryEmit(
                if (status is TrackListState.Error && status.error is AudioBrowserError.ConnectionError) {
                    PlayerAction.Skip
                } else {
                    PlayerAction.SetLoadingStatus(status)
                }
            )
        }
    }

    /**
     * Maps the loader result to a list status. A non-empty list succeeds. An empty list is
     * EmptyCategoryError when the query is empty and CategoriesNotFoundError otherwise. A Failure
     * carries its exception into an Error.
     */
    private suspend fun loadCategoryInternal(
        category: TrackCategory?,
        query: String,
        loader: TrackCategoryRepository,
    ): TrackListState = withContext(Dispatchers.Default) {
        when (val result = loader.loadCategories(category, query = query)) {
            is BrowserResult.Data -> {
                val trackItems = result.data.map { ChosenItem.Category(it) }
                if (trackItems.isNotEmpty()) {
                    TrackListState.Success(trackItems)
                } else {
                    TrackListState.Error(
                        if (query.isEmpty()) {
                            AudioBrowserError.EmptyCategoryError()
                        } else {
                            AudioBrowserError.CategoriesNotFoundError()
                        }
                    )
                }
            }
            is BrowserResult.Failure -> {
                TrackListState.Error(result.exception)
            }
        }
    }

    /**
     * Tracks are always requested with EffectType.ALL and SortOrder.DESC. An empty result is
     * EmptyLibraryError for an empty query and TracksNotFoundError otherwise.
     */
    private suspend fun loadTracksInternal(
        category: TrackCategory?,
        query: String,
        loader: TrackCategoryRepository,
        requestedPage: Int,
        pageSize: Int,
    ): TrackListState = withContext(Dispatchers.Default) {
        when (
            val result = loader.loadTracks(
                category = category,
                effectType = EffectType.ALL,
                sort = SortOrder.DESC,
                query = query,
                requestedPage = requestedPage,
                pageSize = pageSize,
            )
        ) {
            is BrowserResult.Data -> {
                // New items start neither playing nor downloading; SetLoadingStatus later marks
                // the selected track.
                val trackItems = result.data.map { ChosenItem.Track(it, isPlaying = false, isDownloading = false) }
                if (trackItems.isNotEmpty()) {
                    TrackListState.Success(trackItems)
                } else {
                    TrackListState.Error(
                        if (query.isEmpty()) {
                            AudioBrowserError.EmptyLibraryError()
                        } else {
                            AudioBrowserError.TracksNotFoundError()
                        }
                    )
                }
            }
            is BrowserResult.Failure -> {
                TrackListState.Error(result.exception)
            }
        }
    }

    /**
     * Routes a debounced query by what the current screen shows. Categories and Tracks reload from
     * the remote loader within their category; Empty reloads local tracks.
     */
    private fun loadForQuery(query: String) {
        when (val contentData = _browserState.value?.contentData) {
            is ContentData.Categories -> loadCategories(
                contentData.category,
                query,
                remoteTrackLoader
            )
            is ContentData.Tracks -> loadTracks(
                query = query,
                category = contentData.category,
                loader = remoteTrackLoader,
            )
            is ContentData.Empty -> loadTracks(
                query = query,
                loader = localTrackLoader,
            )
            // Before the first state is published there is nothing to search, so the query is
            // dropped.
            null -> Unit
        }
    }

    /**
     * Replaces any running download. The result comes back as FinishDownloadingTrack, Skip on a
     * connection error, or an error status.
     */
    @Synchronized
    private fun startDownload(track: DurationTrackData, categoryTitle: String) {
        cancelDownload()
        downloadJob = viewModelScope.launch(Dispatchers.Default) {
            // For example, category "Jazz" and title "Intro" give "Jazz_Intro". When the current
            // screen is not Tracks, onTrackDownload passes an empty title, giving "_Intro".
            val nameHint = "${categoryTitle}_${track.title}"
            when (val result = sdkDownloadManager.download(track.uri, nameHint)) {
                is BrowserResult.Data -> {
                    // A non-empty URI turns the track into a LOCAL copy titled with the name hint.
                    // Uri.EMPTY keeps the original track, which FinishDownloadingTrack records as
                    // downloaded only if it is already LOCAL.
                    val downloadedTrack = if (result.data != Uri.EMPTY) {
                        track.copy(title = nameHint, uri = result.data, source = StorageLocation.LOCAL)
                    } else {
                        track
                    }
                    actionFlow.tryEmit(PlayerAction.FinishDownloadingTrack(downloadedTrack))
                }
                is BrowserResult.Failure -> {
                    actionFlow.tryEmit(
                        if (result.exception is AudioBrowserError.ConnectionError) {
                            PlayerAction.Skip
                        } else {
                            PlayerAction.SetLoadingStatus(TrackListState.Error(result.exception))
                        }
                    )
                }
            }
        }
    }

    /**
     * Shares the instance lock with the load and download starters, which call it before replacing
     * their jobs.
     */
    @Synchronized
    private fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
    }

    fun seekTo(position: Long) {
        audioPlayer.seekTo(position)
    }

    /**
     * replaceExisting defaults to true, so the opened category replaces the current screen.
     */
    fun onCategorySelected(data: ChosenItem.Category) {
        actionFlow.tryEmit(PlayerAction.OpenCategory(data))
    }

    /**
     * Emits FinishDownloadingTrack, which cancels any running download, clears all downloading
     * flags and records the clicked track as downloaded only if it is LOCAL.
     */
    fun onTrackClick(trackData: ChosenItem.Track) {
        actionFlow.tryEmit(
            PlayerAction.FinishDownloadingTrack(trackData.durationTrackData)
        )
    }

    /**
     * The state reducer decides whether this starts the track or stops it, depending on whether it
     * is already selected.
     */
    fun onTrackSelected(data: ChosenItem.Track) {
        actionFlow.tryEmit(PlayerAction.TogglePlayback(data.durationTrackData))
    }

    /**
     * Only transitions act. Becoming active emits Next, which retries the last load on remote
     * screens; becoming inactive emits Skip, which stops playback and shows a connection error.
     * Repeating the same value does nothing.
     */
    fun setActive(isActive: Boolean) {
        if (isActive && !isForeground) {
            actionFlow.tryEmit(PlayerAction.Next)
        } else if (!isActive && isForeground) {
            actionFlow.tryEmit(PlayerAction.Skip)
        }
        isForeground = isActive
    }

    /**
     * viewModelScope cancels the scan, query and job coroutines on its own; only the loader and
     * connection source are told here.
     */
    override fun onCleared() {
        super.onCleared()
        localTrackLoader.refresh()
        connectionManager.stop()
    }

    /**
     * The category title is used only when the current screen lists tracks; otherwise it is empty.
     */
    fun onTrackDownload(trackData: ChosenItem.Track) {
        val title = (browserState.value?.contentData as? ContentData.Tracks)?.category?.title ?: ""
        actionFlow.tryEmit(
            PlayerAction.StartDownloadingTrack(trackData.durationTrackData, categoryTitle = title)
        )
    }

    fun onQueryChanged(query: String) {
        actionFlow.tryEmit(PlayerAction.PerformSearch(query))
    }

    /**
     * Emits Back, which posts to loadingEvents without changing the stack.
     */
    fun requestStoragePermission() {
        actionFlow.tryEmit(PlayerAction.Back)
    }

    /**
     * The initialization check comes first, so the license is only read once the manager is
     * initialized.
     */
    fun isLicensed(): Boolean {
        return EditorLicenseManager.isInitialized() && EditorLicenseManager.license.supportsAudioBrowser
    }

    /**
     * Close pauses playback, cancels the download and pops the top screen.
     */
    fun onStop() {
        actionFlow.tryEmit(PlayerAction.Close)
    }

    /**
     * Ignored unless the top screen's status is Success.
     */
    fun onLoadMore() {
        actionFlow.tryEmit(PlayerAction.Expand)
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    /**
     * Drops the search by loading local tracks with an empty query and showing an empty screen.
     */
    fun onSearchReset() {
        actionFlow.tryEmit(PlayerAction.Prev)
    }

    /**
     * Reset only pauses; the source and selection stay, so onPlay can continue from the current
     * position.
     */
    fun onPause() {
        actionFlow.tryEmit(PlayerAction.Reset)
    }

    fun onClearTrack() {
        actionFlow.tryEmit(PlayerAction.Stop)
    }

    /**
     * Clear restarts looping from the last reported playback position.
     */
    fun onPlay() {
        actionFlow.tryEmit(PlayerAction.Clear)
    }

    /**
     * Resume replays the last Refresh, OpenCategory or StartDownloadingTrack and marks the top
     * screen as retrying.
     */
    fun retryLastLoad() {
        actionFlow.tryEmit(PlayerAction.Resume)
    }

    /**
     * Collapse pauses and resets the player and clears the selected track.
     */
    fun onStopPlayback() {
        actionFlow.tryEmit(PlayerAction.Collapse)
    }

    companion object
}
