/*
 * Shows one page of the gallery as a grid of media for the single GalleryMode passed in its
 * arguments, which newInstance puts into a Bundle. When the view is created, the fragment sets up
 * the grid, the adapter and a scroll listener, then starts observing the view model. Results from
 * the view model either switch to the empty state or replace the adapter's list. A host found in
 * onAttach (the parent fragment or the context) receives item toggles and selection clears. That
 * host drives the page through setAlbum, setTracks and setPosition. When scrolling becomes idle or
 * settling, the visible positions are sent back to the view model for validation.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.model2.resolveSpanCount
import com.fenriro.sdk.gallery.model.CollectionItem
import com.fenriro.sdk.gallery.model.GalleryResource
import kotlinx.android.synthetic.main.fragment_gallery.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Gallery UI workflow:
 * 1) GalleryFragment observes the results of [GalleryViewModel] - in
 * [com.fenriro.sdk.gallery.ui.GalleryFragment.observeResults]
 * 2) A picked album is loaded according to the passed
 * [com.fenriro.sdk.gallery.ui.GalleryMode] - in
 * [com.fenriro.sdk.gallery.ui.GalleryFragment.setAlbum]
 * 3) Based on the result we show Empty view or render new content in RecyclerView - in
 * [com.fenriro.sdk.gallery.ui.GalleryFragment.showItems]
 */
internal class GalleryFragment : BaseLayoutFragment(), PlaybackListener {

    companion object {
        fun newInstance(args: GalleryArgs): GalleryFragment {
            val fragment = GalleryFragment()
            // The key must match the one read by args, and GalleryArgs must be Parcelable to be
            // stored in the Bundle.
            fragment.arguments = bundleOf("GALLERY_ARGS" to args)
            return fragment
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, and it stays null when no host implements
     * GallerySelectionHandler, so every use goes through ?.
     */
    private var pagerCallback: GallerySelectionHandler? = null

    private val viewModel by viewModel<GalleryViewModel>()
    /**
     * The ImageLoader is resolved with this fragment as its Koin parameter.
     */
    private val coreService by inject<ImageLoader> { parametersOf(this) }
    private val durationFormatter by inject<DurationFormatter>(named("galleryDurationFormatter"))
    /**
     * Reading this throws IllegalArgumentException if the fragment was created without the
     * GALLERY_ARGS entry. The lazy is unsynchronized and is read only from lifecycle and UI
     * callbacks.
     */
    private val args: GalleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryArgs>("GALLERY_ARGS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val mediaMode: GalleryMode by lazy(LazyThreadSafetyMode.NONE) { args.galleryMediaType }

    /**
     * The cast only succeeds between onViewCreated, which sets the adapter, and onDestroyView,
     * which sets it to null.
     */
    private val galleryAdapter: GalleryAdapter
        get() = galleryRecyclerView.adapter as GalleryAdapter

    override val layoutId: Int = R.layout.fragment_gallery

    /**
     * No views are handed to the base class as inset targets.
     */
    override val insetsTargets: Sequence<View?> = sequenceOf()

    override fun setTracks(selectedItems: MutableList<Track>) {
        galleryAdapter.updateSelectedItems(selectedItems)
    }

    /**
     * The result arrives asynchronously through the observer set up in observeResults.
     */
    override fun setAlbum(selectedAlbum: CollectionItem) {
        viewModel.loadMediaFromGallery(args.mode, mediaMode, selectedAlbum)
    }

    /**
     * The bottom padding grows from the top padding by the given amount. For example, a top
     * padding of 16 and a position of 100 give a bottom padding of 116.
     */
    override fun setPosition(position: Int) {
        with(galleryRecyclerView) {
            updatePadding(bottom = paddingTop + position)
        }
    }

    /**
     * This runs after onViewCreated, so the adapter and layout manager already exist when the
     * visible holders are refreshed.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        initContent()
    }

    private fun observeResults() {
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so
        // no updates reach a recycled view.
        viewModel.result.toMediatorLiveData().observe(viewLifecycleOwner) { result ->
            when (result) {
                is GalleryViewModel.GalleryResult.Empty -> showEmptyState()
                is GalleryViewModel.GalleryResult.Content -> showItems(
                    isAlbumChanged = result.isAlbumChanged,
                    items = result.picturesList
                )
            }
        }
    }

    private fun showEmptyState() {
        galleryRecyclerView.isVisible = false
        galleryEmptyView.isVisible = true
        galleryEmptyTitleView.text = buildEmptyTitle()
        // The description is cleared so that text from an earlier state is not left on screen.
        galleryEmptyDescriptionView.text = ""
    }

    private fun buildEmptyTitle(): String {
        // MIX and EMPTY share the generic empty text.
        return when (args.galleryMediaType) {
            GalleryMode.VIDEO -> getString(R.string.gallery_empty_video_list)
            GalleryMode.IMAGE -> getString(R.string.gallery_empty_image_list)
            GalleryMode.MIX, GalleryMode.EMPTY -> getString(R.string.gallery_empty_media_list)
        }
    }

    /**
     * A click with a null resource or a null validation result does nothing. A resource that is
     * not VALID_FILE shows a toast instead of being toggled.
     */
    private fun createAdapter(): RecyclerView.Adapter<*> = GalleryAdapter(
        imageLoader = coreService,
        durationFormatter = durationFormatter,
        clickCallback = { gallery: GalleryResource? ->
            gallery?.validationResult?.let { status ->
                if (status != FileStatus.VALID_FILE) {
                    context?.showToast(getString(R.string.err_gallery_broken_file))
                } else {
                    pagerCallback?.toggleItem(gallery)
                }
            }
        }
    )

    /**
     * Only a GridLayoutManager is scrolled, and offset 0 places item 0 flush with the top edge.
     */
    private fun scrollToTop() {
        (galleryRecyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    private fun initContent() {
        refreshVisibleHolders()
    }

    /**
     * This switches the adapter into selection mode and then animates the selection state of every
     * attached holder. Holders that lie outside the first-to-last visible range are updated
     * without animation. GridLayoutManager extends LinearLayoutManager, so the cast holds for the
     * grid that is set in onViewCreated.
     */
    private fun refreshVisibleHolders() {
        galleryAdapter.selectionMode = true
        val view = galleryRecyclerView
        val layoutManager = view.layoutManager as LinearLayoutManager
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i) ?: continue
            val holder = view.findContainingViewHolder(child)
                        as? GalleryAdapter.ItemViewHolder ?: continue

            val position = layoutManager.getPosition(child)
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            // For example, with a visible range of 4..15, a child at position 3 or 16 is treated
            // as invisible.
            val invisible = position < firstVisibleItemPosition ||
                    position > lastVisibleItemPosition

            holder.animateSelection(animate = true, skipAnimation = invisible)
        }
    }

    private fun showItems(isAlbumChanged: Boolean, items: List<GalleryResource>) {
        // Selections the view model still holds are cleared in the host before the new list
        // replaces the old one.
        viewModel.selectedMedia
            .takeIf { it.isNotEmpty() }
            ?.let {
                pagerCallback?.clearSelections(it)
            }

        // The callback runs once the new list is committed. The scroll to the top therefore
        // applies to the new items, and it happens only when the album changed, so a refresh of
        // the same album keeps its scroll position.
        galleryAdapter.submitList(items) {
            if (isAlbumChanged) {
                scrollToTop()
            }
        }

        galleryRecyclerView.isVisible = true
        galleryEmptyView.isVisible = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first, then the hosting context. If neither implements
        // the handler, the failure is logged with Log.wtf and the callback stays null.
        val callback = when {
            parentFragment is GallerySelectionHandler -> {
                parentFragment as GallerySelectionHandler
            }
            this.context is GallerySelectionHandler -> {
                this.context as GallerySelectionHandler
            }
            else -> {
                val tag = GalleryFragment::class.java.simpleName
                val message =
                    if (this.context == null) {
                        "Fragment not attached to host"
                    } else {
                        "Can not get ${GallerySelectionHandler::class.java.simpleName} callback"
                    }
                Log.wtf(tag, message)
                null
            }
        }
        pagerCallback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(galleryRecyclerView) {
            layoutManager = GridLayoutManager(
                context,
                context.resolveSpanCount(R.attr.galleryColumnsNumber)
            )
            adapter = createAdapter()
            // The same lazily created instance is removed in onDestroyView.
            addOnScrollListener(scrollListener)
        }
        observeResults()
    }

    private val scrollListener by lazy(LazyThreadSafetyMode.NONE) { ScrollListener() }

    /**
     * This returns whether the adapter holds a selection. As a side effect, it clears the host's
     * selections whenever one exists.
     */
    override fun isReady() = galleryAdapter.hasSelectedItems.also { hasSelectedItems ->
        if (hasSelectedItems) {
            pagerCallback?.clearSelections()
        }
    }

    override fun onDestroyView() {
        // The listener and adapter are released before super.onDestroyView, while the synthetic
        // view reference is still usable.
        galleryRecyclerView.removeOnScrollListener(scrollListener)
        galleryRecyclerView.adapter = null

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        pagerCallback = null
    }

    override fun onResume() {
        super.onResume()

        // ViewPager2 resumes only the current page, so each time this page becomes current it
        // registers itself with the host.
        pagerCallback?.setMode(this)
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {

        /**
         * Starting from DRAGGING means that the first IDLE or SETTLING state is not filtered out
         * as a repeat.
         */
        private var lastScrollState = RecyclerView.SCROLL_STATE_DRAGGING

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A repeated state is ignored, so one scroll gesture does not trigger validation twice
            // for the same state.
            if (newState == lastScrollState) {
                return
            }
            lastScrollState = newState

            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_SETTLING -> {
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    val range = layoutManager.findFirstVisibleItemPosition()..
                            layoutManager.findLastVisibleItemPosition()
                    // -1 is RecyclerView.NO_POSITION, which is returned when no item is visible.
                    if (range.first == -1 || range.last == -1) return
                    // For example, if items 12 through 35 are on screen, the range 12..35 is
                    // validated.
                    viewModel.validateResources(range)
                }
            }
        }
    }
}
