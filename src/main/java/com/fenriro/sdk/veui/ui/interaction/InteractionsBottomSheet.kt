/*
 * Bottom sheet for picking which interaction kind to add in the editor. The kinds offered come
 * from the config of the activity-shared EditorViewModel. Picking a kind passes it to
 * applyEditorEffect and dismisses the sheet. Cancelling or the close button first calls
 * onLayoutReady on the fragment tagged "EditorFragment". Once the dialog shows, the sheet's height
 * and peek height are set to the measured content height.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.viewext.setViewHeight
import com.fenriro.sdk.veui.ui.ItemOffset
import com.fenriro.sdk.veui.ui.OffsetItemDecoration
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class InteractionsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(): InteractionsBottomSheet = InteractionsBottomSheet()
    }

    private val viewModel by sharedViewModel<EditorViewModel>()

    /**
     * Dimensions are read lazily because resources need an attached fragment. NONE skips locking,
     * since they are read only from view and dialog callbacks.
     */
    private val blockMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenIds.interaction_entry_point_block_margin)
    }

    private val listItemMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenIds.interaction_list_item_margin)
    }

    private val paddingHorizontal by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenIds.interaction_entry_point_padding_horizontal)
    }

    /**
     * Enabled kinds keep the fixed order poll, interest, quiz, question. For example, with poll
     * and quiz enabled, both fill the first grid row.
     */
    private val interactionsAdapter: InteractionsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val interactionsList = buildList {
            if (viewModel.editorConfig.supportsInteractionPoll) {
                add(InteractionType.POLL)
            }
            if (viewModel.editorConfig.supportsInteractionInterest) {
                add(InteractionType.INTEREST)
            }
            if (viewModel.editorConfig.supportsInteractionQuiz) {
                add(InteractionType.QUIZ)
            }
            if (viewModel.editorConfig.supportsInteractionQuestion) {
                add(InteractionType.QUESTION)
            }
        }
        // The cell size is half the usable screen width, which fits the two-column grid set up in
        // setupViews.
        InteractionsAdapter(
            calculateColumnWidth(listItemMargin, paddingHorizontal),
            interactionsList
        ) {
            // Picking a kind closes the sheet without calling onLayoutReady, unlike cancelling or
            // the close button.
            viewModel.applyEditorEffect(it)
            dismiss()
        }
    }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_editor_interactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialog is null when this fragment is not shown as a dialog; in that case no views are
        // wired and no height is set.
        dialog?.apply {
            setupViews()
            setOnShowListener {
                // Heights are computed when the dialog shows rather than directly in
                // onViewCreated, where no view has been measured yet and every measuredHeight
                // would be 0.
                findViewById<View?>(ViewIds.design_bottom_sheet)?.let { sheet ->
                    val contentHeight = calculateContentHeight()
                    sheet.setViewHeight(contentHeight)

                    // A peek height equal to the sheet height makes the collapsed state show the
                    // whole content.
                    bottomSheetBehavior = BottomSheetBehavior.from(sheet).also {
                        it.peekHeight = contentHeight
                    }
                }
            }
        }
    }

    /**
     * If no fragment with that tag is a BaseLayoutFragment, the safe cast yields null and the
     * notification is skipped.
     */
    override fun onCancel(dialog: DialogInterface) {
        (requireActivity().supportFragmentManager.findFragmentByTag("EditorFragment") as? BaseLayoutFragment)?.onLayoutReady()
        super.onCancel(dialog)
    }

    /**
     * dismiss() does not trigger onCancel, so this path makes its own onLayoutReady call and the
     * editor is notified exactly once.
     */
    private fun closeEditor() {
        (requireActivity().supportFragmentManager.findFragmentByTag("EditorFragment") as? BaseLayoutFragment)?.onLayoutReady()
        dismiss()
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(ViewIds.editorInteractionsCloseBtn)
            .setOnClickListener {
                closeEditor()
            }

        requireView().findViewById<RecyclerView>(ViewIds.editorInteractionsRecyclerView)
            .run {
                // When no interaction kind is enabled the list stays hidden and gets no decoration,
                // layout manager or adapter, so the adapter is never created.
                isVisible = viewModel.editorConfig.hasInteractions

                if (isVisible) {
                    addItemDecoration(
                        OffsetItemDecoration(
                            ItemOffset(
                                listItemMargin,
                                listItemMargin,
                                listItemMargin,
                                listItemMargin
                            )
                        )
                    )
                    layoutManager = GridLayoutManager(context, 2)
                    adapter = interactionsAdapter
                }
            }
    }

    /**
     * Example: a width of 1080 px, an item offset of 16 and a padding of 24 give (1080 - 32 - 48)
     * / 2 = 500 px per cell. Integer division drops an odd pixel.
     */
    private fun calculateColumnWidth(listItemOffset: Int, paddingHorizontal: Int): Int =
        (resources.displayMetrics.widthPixels - 2 * listItemOffset - 2 * paddingHorizontal) / 2

    /**
     * Example: title 60 + description 40 + top 32 + small 8 + bottom 32 = 172 px. The block margin
     * and the list height are added only when the list is shown.
     */
    private fun calculateContentHeight(): Int {
        var height = requireView().findViewById<TextView>(ViewIds.editorInteractionsTitle).measuredHeight +
                requireView().findViewById<TextView>(ViewIds.editorInteractionsDesc).measuredHeight +
                resources.getDimensionPixelSize(DimenIds.interaction_entry_point_padding_top) +
                resources.getDimensionPixelSize(DimenIds.interaction_small_padding) +
                resources.getDimensionPixelSize(DimenIds.interaction_entry_point_padding_bottom)

        // The interactions list only takes space when it is shown
        if (viewModel.editorConfig.hasInteractions) {
            val contentHeight = requireView().findViewById<RecyclerView>(
                ViewIds.editorInteractionsRecyclerView
            ).measuredHeight

            height += blockMargin + contentHeight
        }

        return height
    }
}
