/*
 * Shows a bottom-sheet dialog with a searchable, paged grid of stickers and passes the chosen
 * sticker to a ResultCallback. That callback is taken from the parent fragment or the host
 * context. When the dialog is shown, the sheet is sized to 90% of screen height and the grid,
 * search box and retry button are wired up. Observers started in onViewCreated feed view-model
 * lists into the adapter and turn errors into status views. Views are looked up through a per-id
 * cache that onDestroyView clears.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.widget.EditorSearchView
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.viewext.setViewHeight
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.ui.OffsetItemDecoration
import com.fenriro.sdk.veui.ui.ItemOffset
import com.fenriro.sdk.veui.ui.ResultCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class EditorStickersFragment : BottomSheetDialogFragment() {

    /**
     * Resolved lazily on first access with the activity's base context as the parameter, so it
     * needs an attached activity by then.
     */
    private val stickerRepository: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    /**
     * Set in onAttach and cleared in onDetach; it stays null when neither the parent fragment nor
     * the context implements ResultCallback, and then a chosen sticker only dismisses the sheet.
     */
    internal var stickerEffectChangeHandler: ResultCallback? = null

    private val viewModel: StickersViewModel by viewModel()

    /**
     * Keyed by view id and valid only for the current view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * Runs on every layout pass of the fragment's view and asks the decor view to dispatch insets
     * again, so insetsListener sees bottom inset changes.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        requestInsets()
    }

    /**
     * Set when an error is shown and reset by hideStatusViews; while it is true, later errors are
     * ignored, so only the first error after a load or list update appears.
     */
    private var isLoading: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_editor_stickers, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context.
        stickerEffectChangeHandler = when {
            parentFragment is ResultCallback -> parentFragment as ResultCallback
            this.context is ResultCallback -> this.context as ResultCallback
            else -> {
                (if (this.context == null) "Fragment not attached to host" else "Can not get ${ResultCallback::class.java.simpleName} callback")
                    .let { Log.wtf(EditorStickersFragment::class.java.simpleName, it) }
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        // This replaces the decor view's insets listener; onDestroyView sets it to null.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(insetsListener)
        observeViewModel()
    }

    override fun onDestroyView() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroyView()
        // The cache is cleared so lookups for a new view hierarchy query fresh views.
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        stickerEffectChangeHandler = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnShowListener { _ ->
                val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                if (sheet != null) {
                    // Sheet height and peek height are both 90% of screen height, so a 2000 px
                    // screen gives 1800 px and the sheet opens at that full height.
                    val newHeight = (resources.displayMetrics.heightPixels * 0.9).toInt()
                    sheet.setViewHeight(newHeight)
                    bottomSheetBehavior = BottomSheetBehavior.from(sheet).apply {
                        peekHeight = newHeight
                    }
                }
                // List setup waits for the dialog to show, when the content view exists for
                // findCachedView.
                setupStickersList()
            }
        }

    private val insetsListener = object : View.OnApplyWindowInsetsListener {

        private var lastInset = 0

        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // Bottom system inset minus the stable bottom inset, such as the space a soft keyboard
            // adds: 900 − 120 gives a 780 px margin.
            val inset = insets.systemWindowInsetBottom - insets.stableInsetBottom
            // This skips repeat updates, since requestInsets runs on every layout and changing the
            // margin itself triggers layout.
            if (inset == lastInset) return insets
            lastInset = inset
            val container = findCachedView<FrameLayout>(R.id.editorStickersContentParentView)!!
            container.setMargins(bottom = inset)
            return insets
        }

    }

    private fun setupStickersList() {
        val recyclerView = findCachedView<RecyclerView>(R.id.editorStickersRv)!!
        val spanCount = 4
        val stickersMargin = recyclerView.context.resources.getDimensionPixelSize(R.dimen.editor_sticker_margin)
        val screenPadding = recyclerView.context.resources.getDimensionPixelSize(R.dimen.editor_sticker_screen_padding)
        // Example: a 1080 px screen with 16 px padding leaves 1048 px; subtracting 4 × 8 px
        // margins gives 1016, so each column is 254 px.
        val stickerWidth = calculateColumnWidth(spanCount, stickersMargin, screenPadding)

        stickersAdapter.setItemWidth(stickerWidth)
        recyclerView.adapter = stickersAdapter

        val layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Items of view type 3 take the whole row
            override fun getSpanSize(position: Int): Int =
                if (stickersAdapter.getItemViewType(position) == 3) layoutManager.spanCount
                else 1
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addItemDecoration(OffsetItemDecoration(
            ItemOffset(
                stickersMargin,
                stickersMargin,
                stickersMargin,
                stickersMargin
            )
        )
        )
        recyclerView.itemAnimator = null

        findCachedView<EditorSearchView>(R.id.editorStickersSearch)!!.apply {
            // After 300 ms without typing, old results and status views are cleared before the new
            // query loads, so stale stickers never sit under new text.
            setDebouncedTextListener(
                DEBOUNCE_TIMEOUT_MIL_SEC
            ) {
                stickersAdapter.submitList(emptyList())
                hideStatusViews()
                viewModel.loadStickers(it)
            }
            setOnDoneActionListener {
                this@EditorStickersFragment.context
                    ?.let { ContextCompat.getSystemService(it, InputMethodManager::class.java) }
                    ?.hideSoftInputFromWindow(
                        this@EditorStickersFragment.view?.windowToken,
                        InputMethodManager.RESULT_UNCHANGED_SHOWN
                    )
                // Returning true marks the done action as handled.
                true
            }
        }

        (findCachedView<Button>(R.id.noConnectionRetryButton)!!).setOnClickListener(::onRetryClick)
    }

    /**
     * Created on first use by either setupStickersList or the list observer, and not synchronized,
     * so it is only touched from the main thread.
     */
    private val stickersAdapter by lazy(LazyThreadSafetyMode.NONE) {
        StickerAdapter(
            stickerRepository,
            StickerSelectionListener(this)
        )
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            when (val layoutManager = recyclerView.layoutManager) {
                is GridLayoutManager -> {
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    // Every scroll event sends the current query and last visible position; the
                    // view model decides whether another page is needed.
                    viewModel.loadNextPage(findCachedView<EditorSearchView>(R.id.editorStickersSearch)!!.text, lastVisiblePosition)
                }
                null -> return
                else -> throw UnsupportedOperationException()
            }
        }
    }

    private fun calculateColumnWidth(spanCount: Int, margin: Int, padding: Int): Int {
        val width = resources.displayMetrics.widthPixels
        val calculatedPadding = padding * 2
        val availableWidth = width - calculatedPadding
        val columnWidth = (availableWidth - margin * spanCount) / spanCount
        return columnWidth
    }

    private fun onRetryClick(view: View) {
        hideStatusViews()
        viewModel.loadStickers(findCachedView<EditorSearchView>(R.id.editorStickersSearch)!!.text)
    }

    private fun observeViewModel() {
        // Each new list replaces the adapter contents and hides status views, which also
        // re-enables error display.
        viewModel.stickersLiveData.toMediatorLiveData().observe(viewLifecycleOwner) {
            stickersAdapter.submitList(it)
            hideStatusViews()
        }

        viewModel.errorLiveData.toMediatorLiveData().observe(viewLifecycleOwner) { event: EditorError ->
            if (isLoading) return@observe
            isLoading = true
            // Offline and NoConnection share the no-connection view, NotFound and EmptyResult
            // share the no-stickers view, and ConnectionFailure shows only a snackbar. Any other
            // error shows nothing but still blocks later errors until the next hide.
            when (event) {
                is EditorError.Offline -> showOfflineView()
                is EditorError.ConnectionFailure -> showConnectionError()
                // NetworkError: the loader's name for a server that can't be reached.
                is EditorError.NoConnection, is EditorError.NetworkError -> showNoConnection()
                is EditorError.NotFound, is EditorError.EmptyResult -> showNoStickers()
                else -> Unit
            }
        }
    }

    private fun hideStatusViews() {
        listOf<View?>(
            findCachedView(R.id.editorStickersNoConnection),
            findCachedView(R.id.editorStickersNoStickers)
        ).forEach {
            // This throws if either status view is missing from the current layout.
            it!!.isGone = true
        }
        isLoading = false
    }

    private fun showNoStickers() {
        findCachedView<View>(R.id.editorStickersNoStickers)!!.isVisible = true
    }

    private fun showNoConnection() {
        findCachedView<View>(R.id.editorStickersNoConnection)!!.isVisible = true
    }

    private fun showOfflineView() {
        findCachedView<View>(R.id.editorStickersNoConnection)!!.isVisible = true
    }

    private fun showConnectionError() {
        findCachedView<View>(R.id.stickersParentView)!!.let {
            // The snackbar is anchored to the sheet's root view, so it appears inside the dialog.
            showSnackbar(it, R.string.err_editor_network_connection_failure)
        }
    }

    private fun requestInsets() {
        activity?.window?.decorView?.requestApplyInsets()
    }

    /**
     * Returns the cached view for the id, or finds it in the current view and caches it; it
     * returns null when there is no view or no match. Because the cast is unchecked, asking for
     * the wrong type fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? =
        (viewCache[id] as? T) ?: view?.findViewById<T>(id)?.also { viewCache[id] = it }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        private const val DEBOUNCE_TIMEOUT_MIL_SEC = 300L

        /**
         * Takes no arguments; the result callback comes from onAttach.
         */
        fun newInstance() = EditorStickersFragment()
    }
}
