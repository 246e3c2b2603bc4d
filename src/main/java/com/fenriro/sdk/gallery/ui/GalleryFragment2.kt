/*
 * Hosts the media gallery screen. It shows a pager of video and image tabs, a sliding albums list,
 * and a footer whose next button hands the chosen URIs to the host. Selection state lives in
 * GalleryPagerViewModel: the fragment forwards toggles and clears to it, then pushes the observed
 * album and selection back to the current page. That page registers itself through setMode and is
 * held only weakly. Host callbacks are resolved in onAttach from the parent fragment or the
 * context and dropped in onDetach, and the back press callback decides whether a press pops a
 * screen above, closes the albums list or ends the import empty.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.Callback
import com.fenriro.sdk.core.data.ImportCallback
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.extensions.createSlideInAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideOutAnimator
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.core.ui.extensions.hasPermissions
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.extensions.getStoragePermissions
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.model.GalleryResource
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import com.fenriro.sdk.gallery.pager.albums.AlbumsAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference

internal class GalleryFragment2 : BaseLayoutFragment(), GallerySelectionHandler {

    private val viewModel: GalleryPagerViewModel by viewModel()

    /**
     * Held weakly so the fragment does not keep a page alive. It is read through page, which
     * yields null before setMode runs or once the page is collected.
     */
    private var pageRef: WeakReference<PlaybackListener>? = null
    /**
     * Set in onAttach and cleared in onDetach; outside that window the safe calls through it do
     * nothing.
     */
    var galleryResultHandler: ImportCallback? = null
        private set
    private var draftResultHandler: Callback? = null
    /**
     * Image loader obtained from Koin with this fragment as its parameter, and handed to the
     * albums adapter.
     */
    private val cacheStore: ImageLoader by inject { parametersOf(this) }

    /**
     * Looked up on each access rather than stored, so it follows whatever adapter the pager holds
     * now. requireView makes it throw when no view exists, and it is null after onDestroyView
     * clears the adapter.
     */
    private val galleryAdapter: GalleryPagerAdapter?
        get() = requireView().findViewById<ViewPager2>(R.id.galleryViewPager).adapter as? GalleryPagerAdapter

    /**
     * Unlike galleryAdapter, this uses view?, so it gives null instead of throwing when the view
     * is gone.
     */
    private val albumsAdapter: AlbumsAdapter?
        get() = view?.findViewById<RecyclerView>(R.id.albumsRecyclerView)?.adapter as? AlbumsAdapter

    private val allMediaTitle: String
        get() = resources.getString(R.string.gallery_album_all_media)

    private val page: PlaybackListener?
        get() = pageRef?.get()

    /**
     * Unsynchronised lazy, so read it only on the main thread. It throws if the fragment was not
     * built by newInstance.
     */
    private val args by lazy<GalleryPagerArgs>(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryPagerArgs>("EXTRA_ARGUMENTS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    override val layoutId: Int
        get() = R.layout.fragment_gallery_pager

    override val insetsTargets: Sequence<View>
        get() = sequenceOf(requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the host context. When neither implements
        // ImportCallback, the handler stays null and a wtf log records which case applied.
        galleryResultHandler = when {
            parentFragment is ImportCallback -> parentFragment as ImportCallback
            this.context !is ImportCallback -> {
                if (this.context == null) {
                    Log.wtf(GalleryFragment2::class.java.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        GalleryFragment2::class.java.simpleName,
                        "Can not get ${ImportCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
            else -> this.context as ImportCallback
        }

        // Same lookup as above for the draft callback, which only pickMedia uses.
        draftResultHandler = when {
            parentFragment is Callback -> parentFragment as Callback
            this.context !is Callback -> {
                if (this.context == null) {
                    Log.wtf(GalleryFragment2::class.java.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(GalleryFragment2::class.java.simpleName, "Can not get ${Callback::class.java.simpleName} callback")
                }
                null
            }
            else -> this.context as Callback
        }
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is at least started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaches the pager adapter that setupTabs and galleryAdapter read, so it has to run
        // before them.
        setupPager()

        requireView().findViewById<TextView>(R.id.galleryBackView)
            .setThrottledClickListener {
                // Routes the tap through the activity so it reaches backPressCallback like a
                // hardware back press.
                activity?.onBackPressed()
            }

        requireView().findViewById<TextView>(R.id.galleryNextButtonView)
            .setThrottledClickListener {
                val list = viewModel.selectedItems
                // Example: with minItems 2 and one item selected, a toast is built from the plural
                // string for 2 and nothing is imported.
                if (list.size < args.minItems) {
                    requireContext().showToast(
                        String.format(
                            requireContext().resources
                                .getQuantityText(R.plurals.gallery_choose_at_least, args.minItems).toString(),
                            args.minItems
                        )
                    )
                } else {
                    val uriResultList = list.map { it.sourceUri }
                    // URIs are mapped first, then the view model's trimmer selections are cleared,
                    // then the host gets the mapped list with the current mode.
                    viewModel.clearAddToTrimmerSelections()
                    galleryResultHandler?.onImport(args.mode, uriResultList)
                }
            }

        requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer)
            .setThrottledClickListener {
                toggleAlbums()
            }

        requireView().findViewById<TextView>(R.id.galleryDraftsButtonView)
            .apply {
                // Shown only in NORMAL mode, with drafts not disabled and hasParentDraft() false.
                visibility = if (args.mode != TrimmerMode.NORMAL || viewModel.draftConfig == SaveMode.DISABLED ||
                    viewModel.hasParentDraft()
                ) View.GONE else View.VISIBLE
            }
            .setThrottledClickListener {
                pickMedia()
            }

        setupAlbumsList()
        observeViewModel()
        adjustTitleMargin()
    }

    override fun clearSelections(list: List<GalleryResource>?) {
        viewModel.deselectItems(list)
    }

    override fun toggleItem(item: GalleryResource) {
        viewModel.toggleItem(item)
    }

    /**
     * Called by a page to register itself. The page is given the current album, a position equal
     * to the footer height and the current selection straight away, instead of waiting for the
     * next LiveData change.
     */
    override fun setMode(page: PlaybackListener) {
        this.pageRef = WeakReference(page)
        viewModel.selectedAlbumLiveData.value?.let { this.page?.setAlbum(it) }
        requireView().findViewById<View>(R.id.galleryNextParentView).let {
            // A height is only valid after layout. Otherwise a one-shot listener removes itself on
            // the first layout change and reports the height then.
            if (it.isLaidOut && !it.isLayoutRequested) {
                this.page?.setPosition(it.height)
            } else {
                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        this@GalleryFragment2.page?.setPosition(view.height)
                    }
                })
            }
        }
        viewModel.selectedItemsLiveData.value?.let { this.page?.setTracks(it) }
    }

    override fun onDestroyView() {
        // Adapters are cleared so the pager and list stop holding the child fragment manager, view
        // lifecycle and image loader they were built with.
        requireView().findViewById<ViewPager2>(R.id.galleryViewPager).adapter = null
        requireView().findViewById<RecyclerView>(R.id.albumsRecyclerView).adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        galleryResultHandler = null
        draftResultHandler = null
    }

    override fun onPause() {
        // Selections are saved on pause and restored in onResume, after the albums are prepared.
        viewModel.saveSelections()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Albums load only while the storage permissions that the activity asks for are granted.
        if (requireActivity().hasPermissions(getStoragePermissions()))
            viewModel.prepareMediaData(allMediaTitle)
        else
            requireActivity().supportFragmentManager.popBackStack()

        // Runs even when a back stack pop was requested above, since popBackStack is asynchronous.
        viewModel.restoreSelections()
    }

    private fun setBackEnabled(enabled: Boolean) {
        // isActivated only changes the view's activated state for its selectors. The click
        // listeners stay attached either way, which is why the next button checks minItems itself.
        requireView().findViewById<TextView>(R.id.galleryBackView).isActivated = enabled
    }

    private fun setNextEnabled(enabled: Boolean) {
        requireView().findViewById<TextView>(R.id.galleryNextButtonView).isActivated = enabled
    }

    /**
     * Enabled from creation. It disables itself only when the import is ended empty, after which
     * presses go to other callbacks.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Screens added over the gallery (the trimmer, the editor) leave it started: a press that reaches it from
            // there takes the top screen away.
            if (parentFragmentManager.run { getBackStackEntryAt(backStackEntryCount - 1).name } != tag) {
                parentFragmentManager.popBackStack()
                return
            }
            // A visible albums list is closed first, so a press with the list open never ends the
            // import.
            if (requireView().findViewById<FrameLayout>(R.id.albumsParentView).visibility == View.VISIBLE) {
                showAlbums()
            } else {
                // Only a page that reports not ready makes the press end the import with an empty
                // list. With a ready page or no registered page, the press only clears saved
                // selections.
                if (page?.isReady() == false) {
                    isEnabled = false
                    galleryResultHandler?.onImport(args.mode, emptyList())
                }
            }

            // Runs on every press that gets this far, including one that only closed the albums
            // list.
            viewModel.clearSavedSelections()
        }
    }

    /**
     * Slides the albums list out over 250 ms, points the title arrow down and sets the list GONE
     * at the end. The title is unclickable during the animation, so a second tap cannot start an
     * overlapping one.
     */
    private fun showAlbums() {
        requireView().findViewById<ImageView>(R.id.galleryTitleArrowView).setImageResource(R.drawable.ic_arrow_down_with_top_space)
        val galleryAlbumsParentView = requireView().findViewById<FrameLayout>(R.id.albumsParentView)
        // The end callback uses view? because the view may be destroyed before the animation
        // finishes.
        arrayOf(galleryAlbumsParentView.createSlideOutAnimator()).playTogetherWithCallbacks(
            duration = 250,
            onAnimationStart = {
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = false
            },
            onAnimationEnd = {
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = true
                view?.findViewById<FrameLayout>(R.id.albumsParentView)?.visibility = View.GONE
            }
        )
    }

    /**
     * Makes the albums list VISIBLE when the animation starts, slides it in over 250 ms and points
     * the title arrow up, with the title unclickable meanwhile.
     */
    private fun hideAlbums() {
        requireView().findViewById<ImageView>(R.id.galleryTitleArrowView).setImageResource(R.drawable.ic_arrow_up_with_top_space)
        val galleryAlbumsParentView = requireView().findViewById<FrameLayout>(R.id.albumsParentView)
        arrayOf(galleryAlbumsParentView.createSlideInAnimator()).playTogetherWithCallbacks(
            duration = 250,
            onAnimationStart = {
                requireView().findViewById<FrameLayout>(R.id.albumsParentView).apply { visibility = View.VISIBLE }
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = false
            },
            onAnimationEnd = {
                requireView().findViewById<LinearLayout>(R.id.galleryTitleViewContainer).isClickable = true
            }
        )
    }

    private fun setupAlbumsList() {
        layoutInflater.inflate(R.layout.view_albums_list, requireView().findViewById<FrameLayout>(R.id.galleryAlbumsListContainer), true)

        // Albums list starts hidden above its container
        requireView().findViewById<FrameLayout>(R.id.albumsParentView).let {
            if (it.isLaidOut && !it.isLayoutRequested) {
                // Example: a measured height of 600 px gives translationY -600, placing the list
                // its full height above its resting spot.
                it.translationY = it.measuredHeight.toFloat() * -1
            } else {
                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        view.translationY = view.measuredHeight.toFloat() * -1
                    }
                })
            }
        }

        requireView().findViewById<RecyclerView>(R.id.albumsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // Picking an album selects it in the view model and runs toggleAlbums, which closes
            // the list because it is visible at that moment.
            adapter = AlbumsAdapter(cacheStore) {
                viewModel.selectAlbum(it)
                toggleAlbums()
            }
        }
    }

    private fun setupPager() {
        // Video is added before image, so with both supported the video tab is at position 0 and
        // the image tab at 1.
        val mediaTypes = mutableListOf<MediaType>()
        if (args.supportsVideo) {
            mediaTypes.add(MediaType.Video)
        }
        if (args.supportsImage) {
            mediaTypes.add(MediaType.Image)
        }

        requireView().findViewById<ViewPager2>(R.id.galleryViewPager).apply {
            adapter = GalleryPagerAdapter(
                mode = args.mode,
                fm = childFragmentManager,
                lifecycle = viewLifecycleOwner.lifecycle,
                mediaTypes = mediaTypes.toList()
            )
        }

        setupTabColors()
        setupTabs()
        // Tabs are shown only when both kinds are supported; with one kind the pager has its
        // single page and no tab row.
        requireView().findViewById<TabLayout>(R.id.galleryTabs).visibility = if (args.supportsVideo && args.supportsImage) View.VISIBLE else View.GONE
    }

    private fun setupTabs() {
        TabLayoutMediator(
            requireView().findViewById(R.id.galleryTabs),
            requireView().findViewById(R.id.galleryViewPager)
        ) { tab, position -> tab.text = galleryAdapter?.mediaTypes?.get(position)?.tabTitle() ?: "" }
            .apply {
                attach()
            }
    }

    private fun setupTabColors() {
        val colorStateList = ContextCompat.getColorStateList(
            requireContext(),
            requireContext().getThemeResourceId(R.attr.galleryTabTextColors)
        ) ?: return
        requireView().findViewById<TabLayout>(R.id.galleryTabs).setTabTextColors(colorStateList)
    }

    private fun observeViewModel() {
        viewModel.albumsLiveData.observe(viewLifecycleOwner) {
            albumsAdapter?.submitList(it)
        }

        viewModel.selectedAlbumLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.galleryTitleView).text = it.title
            page?.setAlbum(it)
        }

        // Each selection change reaches the current page and refreshes the footer text and button
        // states.
        viewModel.selectedItemsLiveData.observe(viewLifecycleOwner) {
            page?.setTracks(it)
            updateSelectionState()
        }

        // The emitted count is both the plural quantity and the formatted number, so 10 picks the
        // plural form for 10 with 10 in the text.
        viewModel.selectionLimitExceeded.observe(viewLifecycleOwner) {
            context?.let { context ->
                context.showToast(
                    resources.getQuantityString(
                        R.plurals.err_gallery_limit_selected,
                        it,
                        it
                    )
                )
            }
        }

        // Limit and mode are pushed to the view model after the observers are attached.
        viewModel.setMaxSelectableItems(args.maxItems)
        viewModel.setCurrentMode(args.mode)
    }

    private fun adjustTitleMargin() {
        requireView().findViewById<TextView>(R.id.galleryTitleView).let {
            // The title's margin params are changed in place and assigned back, so the view lays
            // out again with the arrow margin on its right.
            val titleLayoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            requireView().findViewById<TextView>(R.id.galleryTitleView).apply {
                layoutParams = titleLayoutParams.apply {
                    rightMargin = this@GalleryFragment2.resources.getDimensionPixelSize(R.dimen.album_arrow_margin)
                }
            }
        }
    }

    /**
     * Only Image and Video have tab titles; any other media type reaches the exception.
     */
    private fun MediaType.tabTitle(): String = when (this) {
        MediaType.Image -> getString(R.string.gallery_tab_title_image)
        MediaType.Video -> getString(R.string.gallery_tab_title_video)
        else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
    }

    /**
     * Zero selected items show the default text whatever the mode.
     */
    private fun updateSelectionText(selection: Int, mode: GalleryMode) {
        requireView().findViewById<TextView>(R.id.gallerySelectionDescription).text =
            if (selection == 0) {
                resources.getString(R.string.gallery_selection_count_default)
            } else {
                mode.buildSelectionText(requireContext(), selection)
            }
    }

    private fun updateSelectionState() {
        val selectedTracks = viewModel.selectedItems
        val selectionCount = selectedTracks.size
        // all on an empty list is true, so no selection counts as VIDEO, though
        // updateSelectionText ignores the mode at zero. Example: one video and one image give MIX.
        val mode = when {
            selectedTracks.all { it is VideoGalleryResource } -> GalleryMode.VIDEO
            selectedTracks.all { it is ImageGalleryResource } -> GalleryMode.IMAGE
            else -> GalleryMode.MIX
        }
        updateSelectionText(selectionCount, mode)
        // Next and back share one activated state, set once the count reaches minItems.
        val isEnabled = selectionCount >= args.minItems
        setNextEnabled(isEnabled)
        setBackEnabled(isEnabled)
    }

    private fun pickMedia() {
        val provider = viewModel.draftsContentProvider
        val result = provider.createResult(requireContext(), bundleOf())
        // Results other than RequestUi or Content are ignored.
        if (result is ScreenComponent.ComponentResult.RequestUi) {
            // Drafts have to be picked on a separate screen
            provider.handleResult(WeakReference(requireActivity()), result.intent) { draft ->
                draftResultHandler?.onResult(draft)
            }
        } else if (result is ScreenComponent.ComponentResult.Content) {
            draftResultHandler?.onResult(result.content)
        }
    }

    private fun toggleAlbums() {
        if (requireView().findViewById<FrameLayout>(R.id.albumsParentView).visibility == View.VISIBLE) {
            showAlbums()
        } else {
            hideAlbums()
        }
    }

    companion object {
        /**
         * Stores args under the key that the lazy args reads; a fragment built any other way
         * throws on first use of args.
         */
        fun newInstance(args: GalleryPagerArgs): GalleryFragment2 {
            return GalleryFragment2().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS" to args
                )
            }
        }
    }
}
