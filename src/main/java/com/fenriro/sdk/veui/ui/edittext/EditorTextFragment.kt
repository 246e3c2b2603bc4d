/*
 * Hosts a text editor: an input field that grows to fit between the actions bar and a bottom
 * barrier, with horizontal color and typeface panels and alignment and fill toggles. Callbacks
 * from the actions view toggle the panels, where showing one hides the other, and update two color
 * indices, defaultTextColor and alternateTextColor. updateTextStyle then pushes those indices to
 * the input's text color, its shadow and the color adapter's selection. Back press, the done
 * button and onCancelRequested all go through markClosing and onEditorStateChanged, so a subclass
 * decides how to dismiss the editor. The keyboard is shown on resume and hidden on pause, and its
 * height sets the height of a spacer.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.k.n.palette.FontItem
import android.view.inputmethod.InputMethodManager
import com.fenriro.sdk.viewext.applyShadow
import com.fenriro.sdk.veui.ui.BaseFragment
import com.fenriro.sdk.veui.ui.IndexSelector
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import org.koin.android.ext.android.inject

/**
 * An abstract host for text editing with color, typeface and alignment panels.
 */
internal abstract class EditorTextFragment : BaseFragment() {

    override val layoutId = LayoutIds.fragment_editor_text

    /**
     * Evaluated on each access through requireView, so it is only valid while the view exists.
     */
    override val insetsTargets: Sequence<View>
        get() = sequenceOf(requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView))

    override val keyboardHeightListener: (Int) -> Unit = ::setKeyboardSpaceHeight

    private val maxHeightUpdater: () -> Unit = {
        requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).maxTextHeight = getMaxTextHeight()
    }

    /**
     * Returns the vertical room between the bottom of the actions view and the top of the bottom
     * barrier, minus the input's top and bottom margins, all in screen coordinates. For example,
     * actions at y=100 with height 60 and a top margin of 16 give 176, and a barrier at y=900 with
     * a bottom margin of 16 gives 884, so the result is 708. The result is not clamped.
     */
    private fun getMaxTextHeight(): Int {
        // One array is reused for both screen lookups, and index 1 holds the y coordinate.
        val location = IntArray(2)
        requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).getLocationOnScreen(location)
        val actionsBottom =
            location[1] + requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).height
        val editableTextMarginTop =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).layoutParams.let { params ->
                (params as? MarginLayoutParams)?.topMargin ?: 0
            }
        val editableTextTopBound = actionsBottom + editableTextMarginTop

        requireView().findViewById<Barrier>(ViewIds.bottomBarrier).getLocationOnScreen(location)
        val colorPanelTopBound = location[1]
        val editableTextMarginBottom =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).layoutParams.let { params ->
                (params as? MarginLayoutParams)?.bottomMargin ?: 0
            }
        val colorPanelBound = colorPanelTopBound - editableTextMarginBottom
        return colorPanelBound - editableTextTopBound
    }

    /**
     * Recomputes the input's maximum text height on every layout pass, so it follows keyboard and
     * panel changes.
     */
    override val layoutListener: (() -> Unit) = maxHeightUpdater

    /**
     * Back presses call markClosing only while this flag is false, but onCancelRequested does not
     * check it.
     */
    private var isClosing = false

    private val editorSettings: IndexSelector by inject()

    /**
     * Read once, on first access. It falls back to 0 if no context is attached at that moment.
     */
    protected val backgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(DimenIds.editor_text_background_padding) ?: 0f
    }

    // Spreads the color items so that they fit the screen width
    private fun getColorItemMargin(colorsTotal: Int): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        val colorItemSize = resources.getDimensionPixelSize(DimenIds.editor_text_color_item_size)
        var colorItemMargin = resources.getDimensionPixelSize(DimenIds.editor_text_color_min_item_margin)
        val widthOfOne = colorItemSize + 2 * colorItemMargin
        // When every item at the minimum margin does not fit, the margin is widened so that about
        // half an item shows at the screen edge. With width 1080 and widthOfOne 100, 10.8 items
        // fit, so delta is 0.3 and the margin grows by 1. That gives 102 px per item and about
        // 10.6 visible items.
        if (colorsTotal * widthOfOne > screenWidth) {
            val countBeforeWrapping = screenWidth / widthOfOne.toDouble()
            val fraction = countBeforeWrapping % 1
            val delta = when {
                fraction > 0.5 -> fraction - 0.5
                fraction < 0.5 -> fraction + 0.5
                else -> return colorItemMargin
            }
            colorItemMargin += (widthOfOne * delta / (countBeforeWrapping * 2)).toInt()
        } else {
            // When all items fit, they are spread evenly. For example, 8 colors on 1080 px with an
            // item size of 80 give (135 - 80) / 2 = 27.
            colorItemMargin = (screenWidth / colorsTotal - colorItemSize) / 2
        }

        return colorItemMargin
    }

    /**
     * Built on first access, which happens in setupViews, because the margin needs resources. With
     * fill background on, the picked index becomes alternateTextColor and defaultTextColor is
     * derived with getPositionFor(..., false). Otherwise the roles are reversed.
     */
    private val colorAdapter: TextColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val margin = getColorItemMargin(editorSettings.indices.size)
        TextColorAdapter(margin, { newPos ->
            if (requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).isTextFillBackground) {
                alternateTextColor = newPos
                defaultTextColor = editorSettings.getPositionFor(newPos, false)
            } else {
                defaultTextColor = newPos
                alternateTextColor = editorSettings.getPositionFor(newPos, true)
            }
            updateTextStyle()
        })
            .apply {
                submitList(editorSettings.indices)
            }
    }

    protected val typefaceAdapter2 by lazy(LazyThreadSafetyMode.NONE) {
        TypefaceAdapter {
            onTypefaceSelected(it)
        }
    }

    /**
     * Reassigning layoutParams makes the new height take effect through a relayout. The cast
     * requires the spacer to sit in a ConstraintLayout.
     */
    private fun setKeyboardSpaceHeight(heightPx: Int) {
        requireView().findViewById<Space>(ViewIds.editorTextKeyboardSpace).apply {
            val params = (layoutParams as ConstraintLayout.LayoutParams).apply { height = heightPx }
            layoutParams = params
        }
    }

    private val actionsListener = object : EditorTextActionsView.ActionCallback {
        // Hides the color panel first, then toggles the typeface panel from its current
        // visibility, so at most one panel is open.
        override fun onFontClick() {
            setColorPanelVisible(false)
            requireView()
                .findViewById<LinearLayout>(ViewIds.editorTextTypefaceParentView)
                .run {
                    setTypefacePanelVisible(visibility != View.VISIBLE)
                }
        }

        override fun onColorClick() {
            setTypefacePanelVisible(false)
            requireView()
                .findViewById<LinearLayout>(ViewIds.editorTextColorParentView)
                .run {
                    setColorPanelVisible(visibility != View.VISIBLE)
                }
        }

        override fun onAlignChanged() {
            hidePanels()
            updateTextStyle()
        }

        // The color the user sees carries over into its new role. Turning fill on moves
        // defaultTextColor into alternateTextColor and derives a new default. Turning it off does
        // the reverse.
        override fun onFillChanged(fillText: Boolean) {
            hidePanels()
            if (fillText) {
                alternateTextColor = defaultTextColor
                defaultTextColor = editorSettings.getPositionFor(defaultTextColor, false)
            } else {
                defaultTextColor = alternateTextColor
                alternateTextColor = editorSettings.getPositionFor(alternateTextColor, true)
            }
            updateTextStyle()
        }

        // Done is handled like cancel, so a subclass override of onCancelRequested also covers the
        // done button.
        override fun onDoneClick() {
            onCancelRequested()
        }
    }

    // default color may change
    private var defaultTextColor: Int = editorSettings.selectedIndex
    /**
     * Both indices are set during construction, before any view exists, from the injected
     * settings.
     */
    private var alternateTextColor: Int = editorSettings.getPositionFor(defaultTextColor, true)

    /**
     * Enabled from creation, so it takes every back press away from the activity's default
     * handling. A repeat press calls onEditorStateChanged again but not onDismissRequested.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!isClosing) {
                markClosing()
            }
            onEditorStateChanged()
        }
    }

    /**
     * Registering with this fragment as lifecycle owner ties the callback's removal to the
     * fragment's destruction.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // enable back press handling explicitly
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * The button's activated state mirrors the panel. On show, the list scrolls to the selected
     * color.
     */
    private fun setColorPanelVisible(visible: Boolean) {
        with(
            requireView().findViewById<LinearLayout>(
                ViewIds.editorTextColorParentView
            )
        ) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        with(requireView().findViewById<ImageView>(ViewIds.editorTextColorBtn)) {
            isActivated = visible
        }
        if (visible) {
            requireView().findViewById<RecyclerView>(ViewIds.editorTextColorRecyclerView)
                .scrollToPosition(colorAdapter.selectedPosition)
        }
    }

    /**
     * Attaches the actions callback and both adapters. Keyboard close on the input is routed as an
     * activity back press, so it ends in backPressedCallback. Text size changes reapply the shadow
     * at the new scale.
     */
    private fun setupViews() {
        requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).apply {
            actionCallback = actionsListener
            // Asked once, when the view is set up.
            setSupportsAppearanceParams(isAppearanceSupported())
        }

        requireView().findViewById<RecyclerView>(ViewIds.editorTextColorRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = colorAdapter
            // Disable animation change color
            itemAnimator = null
        }

        requireView().findViewById<RecyclerView>(ViewIds.editorTextTypefaceRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = typefaceAdapter2
            // Disable animation
            itemAnimator = null
        }

        requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).run {
            onKeyboardClose = { activity?.onBackPressed() }
            onTextSizeChanged = {
                applyShadow(
                    getAlternateTextColor(),
                    backgroundPadding,
                    getScaledTextSize(this)
                )
            }
        }
    }

    /**
     * Sets the flag before notifying the subclass, so a later back press skips onDismissRequested.
     */
    private fun markClosing() {
        isClosing = true
        onDismissRequested()
    }

    protected abstract fun onDismissRequested()

    protected abstract fun onEditorStateChanged()

    protected abstract fun isAppearanceSupported(): Boolean

    /**
     * Does not check isClosing, so each call notifies the subclass of dismissal again.
     */
    open fun onCancelRequested() {
        markClosing()
        onEditorStateChanged()
    }

    protected fun closeEditor() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Returns an empty string when the field holds no text.
     */
    protected fun getInputText(): String =
        requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).text?.toString() ?: ""

    protected fun getAlternateTextColor(): Int = alternateTextColor
    protected fun getDefaultTextColor(): Int = defaultTextColor
    protected fun setAlternateTextColor(i: Int) = run { alternateTextColor = i }
    protected fun setDefaultTextColor(i: Int) = run { defaultTextColor = i }

    protected fun hidePanels() {
        setColorPanelVisible(false)
        setTypefacePanelVisible(false)
    }

    /**
     * Keeps the adapter's selection and the input's typeface in step.
     */
    protected fun onTypefaceSelected(fontItem: FontItem) {
        typefaceAdapter2.selectTypeface(fontItem)
        requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).run { typeface = fontItem.typeface }
    }

    private fun setTypefacePanelVisible(visible: Boolean) {
        with(
            requireView().findViewById<LinearLayout>(
                ViewIds.editorTextTypefaceParentView
            )
        ) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        with(
            requireView().findViewById<ImageView>(
                ViewIds.editorTextTypefaceBtn
            )
        ) {
            isActivated = visible
        }
        if (visible) {
            requireView().findViewById<RecyclerView>(ViewIds.editorTextTypefaceRecyclerView).run {
                scrollToPosition(typefaceAdapter2.selectedPosition)
            }
        }
    }

    /**
     * The alignment from the actions view sets two things: the bias places the input horizontally,
     * and gravity aligns the text inside it.
     */
    protected fun updateTextStyle() {
        requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).apply {
            (layoutParams as ConstraintLayout.LayoutParams)
                .horizontalBias = requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).currentTextAlignment.constraintBias
            // Reassigning the same params makes the bias change request a new layout.
            layoutParams = layoutParams
            gravity = requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).currentTextAlignment.value
            // defaultTextColor is passed to ContextCompat.getColor, so the indices act as color
            // resource ids.
            setTextColor(ContextCompat.getColor(context, defaultTextColor))
            // in case if backroound fill is changed then we need to update shadow color
            applyShadow(
                alternateTextColor,
                backgroundPadding,
                getScaledTextSize(this)
            )
        }
        // Selects the same role that a click in the color panel writes, so the highlighted item
        // matches the color being edited.
        colorAdapter.selectColor(
            if (requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView).isTextFillBackground) {
                alternateTextColor
            } else {
                defaultTextColor
            }
        )
    }

    /**
     * Returns a quarter of the text size in pixels, so 64 px gives 16f. It is used as the size
     * argument for applyShadow.
     */
    protected fun getScaledTextSize(view: TextView): Float {
        return view.textSize / 4f
    }

    /**
     * Asks for the soft keyboard each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        context?.let { context ->
            ContextCompat.getSystemService(context, InputMethodManager::class.java)?.showSoftInput(requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText), 0)
        }
    }

    /**
     * Hides the keyboard through the input's window token when the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        context?.let { context ->
            ContextCompat.getSystemService(context, InputMethodManager::class.java)?.hideSoftInputFromWindow(requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText).windowToken, 0)
        }
    }

    companion object
}
