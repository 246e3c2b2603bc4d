/*
 * Hosts the drafts grid screen. It lists drafts from DraftsViewModel, shows an empty message when
 * there are none, and turns view-model intents into either a removal confirmation dialog or a
 * result passed to the Callback found on attach. Thumbnail taps ask the view model to make a draft
 * current, and the resulting CurrentChanged intent is forwarded to resultHandler; option taps open
 * DraftOptionsFragment. The handler is resolved in onAttach and cleared in onDetach, and the
 * adapter is detached from the list in onDestroyView.
 */
package com.fenriro.sdk.drafts.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.Callback
import com.fenriro.sdk.core.media.DraftAlertType
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.drafts.R
import com.fenriro.sdk.gallery.model2.resolveSpanCount
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class DraftsFragment : BaseLayoutFragment() {

    /**
     * The image loader is built with this fragment's context, so it must not be read before the
     * fragment is attached.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
    private val alertDialogPresenter: AlertDialogPresenter by inject()
    private val viewModel by viewModel<DraftsViewModel>()
    /**
     * Lazy without synchronization, since it is only touched from fragment callbacks; the same
     * adapter instance outlives each recreated view.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        DraftsAdapter(imageLoader, this::onDraftClicked, this::onDraftOptionsClicked)
    }
    var resultHandler: Callback? = null
        private set

    override val layoutId: Int
        get() = R.layout.fragment_drafts
    override val insetsTargets: Sequence<View>
        get() = sequenceOf(requireView().findViewById<TextView>(R.id.draftsTitleView))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment implementing Callback wins over the host; if neither provides one, the
        // failure is logged and results are dropped.
        resultHandler = when {
            parentFragment is Callback -> parentFragment as Callback
            host !is Callback -> {
                val tag = DraftsFragment::class.java.simpleName

                Log.wtf(
                    tag,
                    if (host == null) "Fragment not attached to host"
                    else "Can not get ${Callback::class.java.simpleName} callback"
                )
                null
            }
            else -> host as Callback
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the list's reference to the adapter, which lives as long as the fragment rather
        // than the view.
        requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView).adapter = null
    }

    override fun onDetach() {
        super.onDetach()
        resultHandler = null
    }

    private fun setupList() {
        requireView().findViewById<TextView>(R.id.draftsBackView).setThrottledClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView).apply {
            // The column count comes from the galleryColumnsNumber theme attribute.
            layoutManager = GridLayoutManager(context, context.resolveSpanCount(R.attr.galleryColumnsNumber))
            adapter = this@DraftsFragment.adapter
        }
    }

    private fun observeData() {
        viewModel.drafts.observe(viewLifecycleOwner) { drafts ->
            adapter.submitList(drafts)
            // An empty list shows the description and hides the grid; any non-empty list does the
            // reverse.
            requireView().findViewById<TextView>(R.id.draftsEmptyDescriptionView).isVisible = drafts.isEmpty()
            requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView).isGone = drafts.isEmpty()
        }

        viewModel.state.observe(viewLifecycleOwner, Observer { intent ->
            intent?.consume()?.let {
                when (it) {
                    is DraftsViewModel.DraftsIntent.RemoveIntent -> {
                        showRemoveDialog(it.draft)
                    }
                    is DraftsViewModel.DraftsIntent.CurrentChanged -> {
                        resultHandler?.onResult(it.draft)
                    }
                }
            }
        })
    }

    private fun showRemoveDialog(draft: Draft) {
        // The draft is removed only when the user allows it in the REMOVE alert; cancelling just
        // logs.
        alertDialogPresenter.show(
            childFragmentManager,
            DraftAlertType.REMOVE,
            onAllow = {
                Log.d("DraftsFragment", "Remove draft: $draft")
                viewModel.removeDraft(draft)
            },
            onCancel = {
                Log.d("DraftsFragment", "Cancel draft removal: $draft")
            }
        )
    }

    private fun onDraftClicked(draft: Draft) {
        Log.d("DraftsFragment", "Draft clicked: $draft")
        viewModel.setCurrentDraft(draft)
    }

    private fun onDraftOptionsClicked(draft: Draft) {
        Log.d("DraftsFragment", "Draft options clicked: $draft")

        // The options dialog is added to the back stack, so back dismisses it first.
        DraftOptionsFragment.newInstance(draft).show(
            childFragmentManager.beginTransaction().addToBackStack("DraftsOptionDialog"),
            "DraftsOptionDialog"
        )
    }

    companion object {
        fun newInstance() = DraftsFragment()
    }
}
