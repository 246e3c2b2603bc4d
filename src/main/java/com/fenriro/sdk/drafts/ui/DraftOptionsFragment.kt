/*
 * Shows a bottom sheet for one draft, with its name, a rotated thumbnail and a remove button.
 * newInstance stores the draft in the arguments, and onViewCreated reads it back and binds the
 * views through a per-view cache that onDestroyView empties. The sheet does not remove anything
 * itself. A tap posts a remove intent to the view model scoped to the parent fragment, then
 * dismisses the sheet.
 */
package com.fenriro.sdk.drafts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.widget.RoundedImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class DraftOptionsFragment : BottomSheetDialogFragment() {

    /**
     * Resolved with the parent fragment as both store and state owner, so this sheet and its
     * parent share one instance. requireParentFragment throws if the sheet is not shown as a child
     * fragment.
     */
    private val draftsViewModel: DraftsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            owner = {
                ViewModelOwner.from(requireParentFragment(), requireParentFragment())
            }
        )
    }
    /**
     * Fails with IllegalArgumentException when the argument is missing, for example when the
     * fragment was not created through newInstance.
     */
    private val draft: Draft by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<Draft>("EXTRA_DRAFT")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val fragmentViews: MutableMap<Int, View> = mutableMapOf()

    /**
     * Koin builds the loader with this fragment as its parameter.
     */
    private val imageLoader: ImageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ImageLoader>(parameters = { parametersOf(this@DraftOptionsFragment) })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_draft_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDraft(draft)
    }

    private fun bindDraft(draft: Draft) {
        (findCachedView(R.id.draftOptionsName) as AppCompatTextView).text = draft.name

        val imagePreview = findCachedView(R.id.draftOptionsPreview) as RoundedImageView

        // Draws the error placeholder drawable when the thumbnail load fails. The same cached view
        // gets its rotation on the next statement.
        imageLoader.loadThumbnail(imagePreview, draft.preview.uri, imagePlaceholderResId = R.drawable.bg_image_placeholder_error)

        (findCachedView(R.id.draftOptionsPreview) as RoundedImageView).rotation =
            draft.preview.rotation.angle.toFloat()

        (findCachedView(R.id.draftOptionsRemoveButton) as TextView).setThrottledClickListener {
            // draftsViewModel is lazy and is first read on this tap through requireParentFragment,
            // so it is read before dismiss() starts removing the sheet.
            draftsViewModel.postRemoveIntent(draft)
            dismiss()
        }
    }

    // Looks views up once and keeps them until the view is destroyed.
    private fun findCachedView(id: Int): View? {
        var cachedView = fragmentViews[id]
        if (cachedView != null) return cachedView
        // Returns null before the view exists or after it is gone. A null result is not stored, so
        // a later call tries the lookup again.
        cachedView = view?.findViewById(id)
        if (cachedView != null) {
            fragmentViews[id] = cachedView
        }
        return cachedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy. Clearing the map makes later lookups
        // find the views of the next hierarchy.
        fragmentViews.clear()
    }

    companion object Factory {
        /**
         * The key must match the one the draft property reads.
         */
        fun newInstance(draft: Draft): DraftOptionsFragment = DraftOptionsFragment().apply {
            arguments = bundleOf(
                "EXTRA_DRAFT" to draft
            )
        }
    }
}
