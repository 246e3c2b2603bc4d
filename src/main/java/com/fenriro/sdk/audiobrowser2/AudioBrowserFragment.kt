/*
 * Shows a bottom-sheet dialog for browsing audio categories and tracks, previewing them, and
 * passing a chosen track to an ItemSelectionListener found on the parent fragment or the host
 * context. The view model drives the screen: its browserState LiveData goes to onUiStateChanged,
 * which fills a ConcatAdapter of track rows plus a load-more footer and sets the title, search
 * hint and error views. List callbacks, the search field and the buttons call back into the view
 * model. Storage permission is requested when the view model emits a loading event, and a grant
 * leads to onSearchReset. trackFooterAdapter is built in onViewCreated, and setupViews runs from
 * the dialog's show listener, which relies on that order.
 */
package com.fenriro.sdk.audiobrowser2

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.AudioBrowserState
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.ContentData
import com.fenriro.sdk.audiobrowser.SourceMode
import com.fenriro.sdk.audiobrowser.TrackListState
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.extensions.getValidationMessage
import com.fenriro.sdk.core.extensions.runWhenFragmentAtLeast
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.ItemSelectionListener
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.core.ui.extensions.removeItemDecorations
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.showInfoDialog
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.track.convert.toTrackData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_audio_browser.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Audio Browser allows to select audio tracks from different sources (local, remote).
 *
 * The picked track is delivered to [ItemSelectionListener] implemented by the parent fragment or the host.
 */
class AudioBrowserFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach and cleared in onDestroy. Calls go through ?. so a missing listener drops
     * the selection but still lets the sheet close.
     */
    private var musicHandler: ItemSelectionListener? = null

    //region -------------------------------------DI----------------------------------------------
    private val viewModelDelegate by viewModel<AudioBrowserViewModel>()
    /**
     * Resolved on first use with the activity's base context as a Koin parameter, so the first
     * access must happen while the fragment is attached. In practice that is when trackDataAdapter
     * is created.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }
    //endregion -------------------------------------------------------------------------------

    //region -------------------------------------Permissions-------------------------------------
    private val permissionName = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Registered as a property initializer, so it exists before the fragment is created, which
     * registerForActivityResult requires. A denial closes the sheet only in LOCAL mode; in other
     * modes the browser stays open.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            viewModelDelegate.onSearchReset()
        } else if (viewModelDelegate.audioBrowserConfig == SourceMode.LOCAL) {
            dismiss()
        }
    }
    //endregion -------------------------------------------------------------------------------

    private val argsDelegate: AudioBrowserArgs by lazy(LazyThreadSafetyMode.NONE) {
        // The key must match the one written in newInstance. Missing arguments make
        // requireArguments throw, and a missing parcelable throws IllegalArgumentException on
        // first access.
        requireArguments().getParcelable<AudioBrowserArgs>("EXTRA_AUDIO_BROWSER_ARGS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Assigned in onViewCreated and read by setupViews and updateTrackStatus. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var trackFooterAdapter: LoadMoreAdapter

    //region -------------------------------------Adapters----------------------------------------
    private val trackListener = object : AudioBrowserAdapter.ActionCallback {
        // Seeking pauses playback on start and resumes it on stop, so the preview is not heard
        // while the thumb is dragged.
        override fun onSeekStart() {
            viewModelDelegate.onPause()
        }

        override fun onSeekStop() {
            viewModelDelegate.onPlay()
        }

        // Each progress update is forwarded to the view model as it arrives, without batching.
        override fun onSeekProgress(progress: Long) {
            viewModelDelegate.seekTo(progress)
        }

        override fun onCategoryClick(data: ChosenItem.Category) {
            viewModelDelegate.onCategorySelected(data)
        }

        override fun onTrackClick(track: ChosenItem.Track) {
            viewModelDelegate.onTrackSelected(track)
        }

        override fun onTrackCancel(track: ChosenItem.Track) {
            // Cancels the running download and clears the downloading flags.
            viewModelDelegate.onTrackClick(track)
        }

        // Local tracks skip downloading and go through selectTrack, which still validates the file
        // before delivering it.
        override fun onLocalTrackUse(track: ChosenItem.Track) {
            selectTrack(track.durationTrackData)
        }

        override fun onRemoteTrackUse(track: ChosenItem.Track) {
            // A remote track is downloaded first; the downloaded copy is then delivered from the
            // state.
            viewModelDelegate.onTrackDownload(track)
        }
    }

    /**
     * Lazy because it needs the view model, the injected image loader and the arguments, none of
     * which are ready at construction. The same minTrackDurationMs is used again in
     * selectTrackIfAllowed.
     */
    private val trackDataAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserAdapter(
            imageLoader,
            trackListener,
            viewModelDelegate.durationFormatter,
            viewModelDelegate.trackDataValidator,
            argsDelegate.minTrackDurationMs
        )
    }
    //endregion -----------------------------------------------------------------------------

    private val searchQueryListener: (String) -> Unit = {
        viewModelDelegate.onQueryChanged(it)
    }

    //region -------------------------------------------BUILDER-----------------------------------
    companion object {
        /**
         * Stores the arguments under the key that argsDelegate reads back.
         */
        fun newInstance(args: AudioBrowserArgs) = AudioBrowserFragment().apply {
            arguments = bundleOf("EXTRA_AUDIO_BROWSER_ARGS" to args)
        }
    }
    //endregion

    //region -------------------------------------------FLOW--------------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first, then the host context. If neither implements the
        // listener, the failure is logged with Log.wtf and the handler stays null.
        musicHandler = when {
            parentFragment is ItemSelectionListener -> parentFragment as ItemSelectionListener
            this.context is ItemSelectionListener -> this.context as ItemSelectionListener
            else -> {
                if (this.context == null) {
                    Log.wtf(AudioBrowserFragment::class.java.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        AudioBrowserFragment::class.java.simpleName,
                        "Can not get ${ItemSelectionListener::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_audio_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The footer's load-more action asks the view model for the next page. It is built before
        // observeViewModel so state callbacks can set its load state.
        trackFooterAdapter = LoadMoreAdapter {
            viewModelDelegate.onLoadMore()
        }
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throwing here stops the fragment from being created at all when the view model reports
        // no licence, before any view or dialog exists.
        if (!viewModelDelegate.isLicensed()) {
            throw IllegalAccessException("Feature Audio Browser is not allowed in your plan")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Back press calls viewModelDelegate.onStop instead of the default handling, so it does
        // not dismiss the dialog directly. The close button and the LOCAL permission-refusal path
        // also go through this override via dialog.onBackPressed.
        return object : BottomSheetDialog(requireContext(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                viewModelDelegate.onStop()
            }
        }.apply {
            setOnShowListener {
                // The sheet takes 70% of the screen height
                val bsLayout = findViewById<View>(R.id.design_bottom_sheet)
                if (bsLayout != null) {
                    // For example, a 2400 px tall screen gives 1680 px. Using it as both the
                    // layout height and the peek height opens the sheet fully at that size.
                    val sheetHeight = (bsLayout.resources.displayMetrics.heightPixels * 0.7).toInt()
                    bsLayout.layoutParams.height = sheetHeight
                    bsLayout.requestLayout()
                    BottomSheetBehavior.from(bsLayout).peekHeight = sheetHeight
                }
                setupViews()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The player is released before the superclass handles the dismissal.
        viewModelDelegate.releasePlayer()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        // Playback follows the fragment's foreground state: paused in onPause and resumed in
        // onResume.
        viewModelDelegate.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModelDelegate.onPlay()
    }

    override fun onDestroy() {
        super.onDestroy()

        musicHandler = null
    }

    private fun setupViews() {
        // Bails out if the show listener fires after the fragment has detached.
        val context = context ?: return

        audioBrowserTrackList.layoutManager = LinearLayoutManager(context)
        // Tracks come first, so adapter positions in trackDataAdapter equal positions in the
        // RecyclerView, and the footer follows the last row.
        audioBrowserTrackList.adapter = ConcatAdapter(trackDataAdapter, trackFooterAdapter)

        // With a 0L delay, each text change reaches onQueryChanged without waiting.
        audioBrowserTrackSearch.setDebouncedTextListener(0L, searchQueryListener)

        audioBrowserCloseView.setThrottledClickListener {
            dialog?.onBackPressed()
        }

        audioBrowserLibraryView.setThrottledClickListener {
            // Asks for the storage permission; the local library opens once it is granted.
            viewModelDelegate.requestStoragePermission()
        }

        // Zero durations make added, changed and moved rows appear without animation. This is
        // skipped when the animator is not a SimpleItemAnimator.
        val animator = audioBrowserTrackList.itemAnimator as? SimpleItemAnimator
        if (animator != null) {
            animator.addDuration = 0L
            animator.changeDuration = 0L
            animator.moveDuration = 0L
        }

        audioBrowserCameraTrackResetBtn.setThrottledClickListener {
            viewModelDelegate.onClearTrack()
        }

        audioBrowserConnectionErrorBtn.setThrottledClickListener {
            // Retries the last load.
            viewModelDelegate.retryLastLoad()
        }
    }

    private fun observeViewModel() {
        // Connectivity changes are passed straight back to the view model.
        viewModelDelegate.isConnected.observe(viewLifecycleOwner) { hasInternet ->
            viewModelDelegate.setActive(hasInternet)
        }
        viewModelDelegate.browserState.observe(viewLifecycleOwner, ::onUiStateChanged)
        // Only the row of the first playing track is updated, through its visible view holder, and
        // the list is not resubmitted. If that row is off screen, no holder is found and the
        // update is skipped.
        viewModelDelegate.playbackPosition.observe(viewLifecycleOwner) { currentPositionMs ->
            val index = trackDataAdapter.currentList.indexOfFirst { it is ChosenItem.Track && it.isPlaying }
            (audioBrowserTrackList.findViewHolderForAdapterPosition(index) as? AudioBrowserAdapter.TrackViewHolder)
                ?.setProgress2(currentPositionMs)
        }

        // The permission check runs only when consume() returns true. A null event or any other
        // result is ignored.
        viewModelDelegate.loadingEvents.observe(viewLifecycleOwner, Observer { event ->
            val consume = event?.consume()
            if (consume == true) {
                requestStoragePermission()
            }
        })

        // The current-track banner is wired only when the arguments ask for it; otherwise its
        // views keep their layout state.
        if (argsDelegate.observeActiveAudioTrack) {
            viewModelDelegate.trackStatus.observe(viewLifecycleOwner) { track ->
                audioBrowserCameraTrackName.text = track?.title
                audioBrowserCameraTrackContainer.isVisible = track != null
            }
        }

        // Alert events are likewise acted on only when consume() returns true, and then show a
        // connection-error toast.
        viewModelDelegate.alertEvents.observe(viewLifecycleOwner, Observer { event ->
            val consume = event?.consume()
            if (consume == true) {
                context?.showToast(R.string.audio_browser_connection_error_toast)
            }
        })
    }

    private fun requestStoragePermission() {
        val context = requireContext()
        // An existing grant goes straight to onSearchReset, the same step the launcher callback
        // takes after a grant.
        val permission = ContextCompat.checkSelfPermission(context, permissionName)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            viewModelDelegate.onSearchReset()
        } else {
            // explain the user why the app need the access to local files
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                requireActivity().shouldShowRequestPermissionRationale(permissionName)
            ) {
                // When Android says a rationale should be shown, the explanation dialog comes
                // first, and its action starts the actual request.
                showPermissionDialog()
            } else {
                permissionLauncher.launch(permissionName)
            }
        }
    }

    private fun showPermissionDialog() {
        val message = getString(R.string.permission_library_description_message)
        val actionBtnTitle = getString(R.string.permission_dialog_allow)
        // The positive action launches the system request. The other action closes the browser
        // only in LOCAL mode, going through the back-press override rather than dismiss().
        childFragmentManager.showInfoDialog(
            message,
            actionBtnTitle,
            false,
            { permissionLauncher.launch(permissionName) },
            {
                if (viewModelDelegate.audioBrowserConfig == SourceMode.LOCAL) {
                    dialog?.onBackPressed()
                }
            }
        )
    }
//endregion   -----------------------------------------------------------------------------

    //region -------------------------------------------STATE-------------------------------------
    private fun onUiStateChanged(state: AudioBrowserState?) {
        // A null state is treated as the signal to close the sheet.
        if (state == null) {
            dismiss()
            return
        }
        // The list is updated first, then the title, the hint and the search text. A downloaded
        // track is delivered last because selectTrack dismisses the sheet.
        updateTrackStatus(state.loadingStatus, state.contentData, state.lastChosenItem)
        updateTitle(state.contentData)
        updateSearchQuery(state.searchQuery)
        state.downloadedTrack?.let { selectTrack(it) }
    }

    /**
     * Tracks match by durationTrackData.id and other items by equality. For [Category A, Track 7,
     * Track 9] and item Track 9 the result is 2; no match or a null item gives 0.
     */
    private fun findTrackPositionIn(list: List<ChosenItem>, item: ChosenItem?): Int {
        return list.withIndex().firstOrNull { (_, trackData) ->
            if (trackData is ChosenItem.Track && item is ChosenItem.Track) {
                trackData.durationTrackData.id == item.durationTrackData.id
            } else {
                trackData == item
            }
        }?.index ?: 0
    }

    private fun updateTitle(content: ContentData) {
        // The title and search hint depend on the content type. Tracks without a category and
        // Categories without one fall back to fixed titles, and Empty also hides the library
        // button outside REMOTE mode.
        val (title, searchHintResId) = when (content) {
            is ContentData.Tracks -> {
                setLibraryVisible(true)

                val title = content.category?.title
                    ?: getString(R.string.audio_browser_title_empty_category)

                title to R.string.audio_browser_hint_search_tracks
            }

            is ContentData.Empty -> {
                setLibraryVisible(false)

                getString(R.string.audio_browser_title_library) to R.string.audio_browser_hint_search_tracks
            }

            is ContentData.Categories -> {
                setLibraryVisible(true)

                val title = content.category?.title
                    ?: getString(R.string.audio_browser_title_category)

                // A category with a parent gets the sub-category hint; a top-level category or a
                // null one gets the category hint.
                val searchHint = if (content.category?.hasParent() == true) {
                    R.string.audio_browser_hint_search_sub_categories
                } else {
                    R.string.audio_browser_hint_search_categories
                }
                title to searchHint
            }
        }

        audioBrowserTitleView.text = title
        audioBrowserTrackSearch.setHint(getString(searchHintResId))
    }

    /**
     * Most branches change views inside the submitList commit callback, which runs once the new
     * list is committed, possibly after this call returns. The runWhenFragmentAtLeast guard covers
     * that delay.
     */
    private fun updateTrackStatus(status: TrackListState, content: ContentData, item: ChosenItem?) {
        when (status) {
            is TrackListState.InProgress -> {
                trackDataAdapter.submitList(emptyList()) {
                    runWhenFragmentAtLeast(Lifecycle.State.CREATED) {
                        // A retry keeps the connection-error view on screen and swaps its button
                        // for a progress bar. A fresh load hides the errors and shows the footer
                        // spinner instead.
                        if (status.isRetry) {
                            audioBrowserConnectionErrorProgressBar.isVisible = true
                            audioBrowserConnectionErrorBtn.isVisible = false
                        } else {
                            errorView.isVisible = false
                            audioBrowserConnectionErrorView.isVisible = false
                            trackFooterAdapter.setLoadState(LoadMoreState.Loading)
                            audioBrowserTrackSearch.isVisible = true
                            audioBrowserTrackSearch.isActivated = false
                            audioBrowserTrackList.isVisible = true
                        }
                    }
                }
            }

            is TrackListState.SuccessLoadMore -> {
                // An appended page keeps the footer in Loading and leaves the search field not
                // activated, unlike a plain Success.
                trackDataAdapter.submitList(status.trackList) {
                    runWhenFragmentAtLeast(Lifecycle.State.CREATED) {
                        errorView.isVisible = false
                        audioBrowserConnectionErrorView.isVisible = false
                        trackFooterAdapter.setLoadState(LoadMoreState.Loading)
                        audioBrowserTrackSearch.isVisible = true
                        audioBrowserTrackSearch.isActivated = false
                    }
                }
            }

            is TrackListState.Success -> {
                // Paging is offered only for track lists outside Empty content. For example, a
                // list starting with a Track under Tracks content gives Ready, while a category
                // list or an empty list gives Idle.
                val footerState = if (status.trackList.firstOrNull() is ChosenItem.Track && content !is ContentData.Empty) {
                    LoadMoreState.Ready
                } else {
                    LoadMoreState.Idle
                }
                // The footer is set before the list diff, so its state changes right away while
                // rows update when the commit finishes.
                trackFooterAdapter.setLoadState(footerState)
                trackDataAdapter.submitList(status.trackList) {
                    runWhenFragmentAtLeast(Lifecycle.State.CREATED) {
                        errorView.isVisible = false
                        audioBrowserConnectionErrorView.isVisible = false
                        audioBrowserTrackSearch.isVisible = true
                        audioBrowserTrackSearch.isActivated = true
                        applyDividers(status.trackList.firstOrNull())

                        // restore the position of the selected item
                        val position = findTrackPositionIn(trackDataAdapter.currentList, item)
                        (audioBrowserTrackList.layoutManager as? LinearLayoutManager)
                            ?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }

            is TrackListState.Error -> {
                // There is no commit callback here, so the error views change at once while the
                // list clears.
                trackDataAdapter.submitList(emptyList())
                trackFooterAdapter.setLoadState(LoadMoreState.Idle)
                updateErrorState(status.error)
            }
        }
    }

    private fun updateErrorState(error: AudioBrowserError) {
        // A connection error hides search and offers the retry button with its progress bar
        // hidden. Any other error shows errorView with the error's text and its icon drawn above
        // the text.
        if (error is AudioBrowserError.ConnectionError) {
            errorView.isVisible = false
            audioBrowserConnectionErrorView.isVisible = true
            audioBrowserConnectionErrorBtn.isVisible = true
            audioBrowserConnectionErrorProgressBar.isVisible = false
            audioBrowserTrackSearch.isVisible = false
        } else {
            audioBrowserConnectionErrorView.isVisible = false
            errorView.apply {
                isVisible = true
                setText(error.messageResId)
                setCompoundDrawablesWithIntrinsicBounds(0, error.iconResId, 0, 0)
            }
        }
    }

    private fun updateSearchQuery(query: String) {
        // The text is written only when it differs, so state that echoes the user's own typing
        // leaves the field as it is.
        if (query != audioBrowserTrackSearch.text) {
            audioBrowserTrackSearch.text = query
        }
    }
    //endregion -------------------------------------------------------------------------------

    //region -------------------------------------------HELPERS-----------------------------------
    private fun selectTrack(track: DurationTrackData) {
        // The sheet closes after delivery even when no listener was found.
        selectTrackIfAllowed(track) {
            musicHandler?.onItemSelected(track.toTrackData())

            dismiss()
        }
    }

    private fun selectTrackIfAllowed(track: DurationTrackData, onSelected: (DurationTrackData) -> Unit) {
        // Only LOCAL tracks are checked, by URI and minimum duration; other sources count as
        // acceptable here. A rejected track shows a toast if a message exists and leaves the sheet
        // open.
        val state = if (track.source == StorageLocation.LOCAL) {
            viewModelDelegate.trackDataValidator.validate(track.uri, argsDelegate.minTrackDurationMs)
        } else {
            FileValidationResult.ACCEPTABLE
        }

        if (state != FileValidationResult.ACCEPTABLE) {
            val context = requireContext()
            state.getValidationMessage(context)?.let { context.showToast(it) }
        } else {
            onSelected(track)
        }
    }

    private fun setLibraryVisible(visible: Boolean) {
        // In REMOTE mode the library button stays visible whatever is passed in. In other modes it
        // becomes INVISIBLE, which keeps its layout space, when visible is false.
        if (viewModelDelegate.audioBrowserConfig == SourceMode.REMOTE) {
            audioBrowserLibraryView.isVisible = true
        } else {
            audioBrowserLibraryView.isInvisible = !visible
        }
    }
    //endregion -------------------------------------------------------------------------------

    //region ------------------------------------------UI UPDATE----------------------------------
    private fun applyDividers(item: ChosenItem?) {
        // The first item picks the divider: top-level categories, sub-categories and tracks each
        // use a theme attribute. A null first item, such as an empty list, uses a fixed drawable.
        audioBrowserTrackList.isVisible = true

        val divider = when (item) {
            is ChosenItem.Category -> {
                val attr = if (!item.trackCategory.hasParent()) {
                    R.attr.audioBrowserCategoryItemDividerDrawable
                } else {
                    R.attr.audioBrowserSubCategoryItemDividerDrawable
                }
                requireContext().getThemeResourceId(attr)
            }

            is ChosenItem.Track -> {
                requireContext().getThemeResourceId(R.attr.audioBrowserTrackItemDividerDrawable)
            }

            else -> R.drawable.bg_track_item_divider
        }
        applyDividerDrawable(divider)
    }

    private fun applyDividerDrawable(dividerRes: Int) {
        // A zero id, or a drawable that fails to load, leaves the existing decorations as they
        // are.
        if (dividerRes != 0) {
            val context = requireContext()
            ResourcesCompat.getDrawable(context.resources, dividerRes, context.theme)?.let { divider ->
                // Only one divider decoration is kept, so repeated updates do not stack them.
                audioBrowserTrackList.removeItemDecorations()
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                    setDrawable(divider)
                    audioBrowserTrackList.addItemDecoration(this)
                }
            }
        }
    }
    //endregion   -----------------------------------------------------------------------------
}
