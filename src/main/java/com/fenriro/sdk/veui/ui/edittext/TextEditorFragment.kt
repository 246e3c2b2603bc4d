/*
 * Lets the user type the text of an on-video text effect, then renders it into a bitmap when the
 * editor is dismissed and reports the result to an ObjectEffectListener found in onAttach.
 * setCurrentEffect stores the effect being edited, and onViewCreated copies that effect into the
 * input and action views. On dismiss, getColorAdapter takes a snapshot of the appearance and
 * renderTextBitmap draws the visible lines. The effect is then updated in place, or a new one is
 * sent for preview.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.textimage.renderTextBitmap as renderTextLines
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.k.n.palette.FontItem
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.HorizontalAlignment
import com.fenriro.sdk.veui.ui.ObjectEffectListener
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.startObserving
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Edits or creates a text effect: the typed text is rendered to a bitmap and reported to the
 * host's ObjectEffectListener when the editor is dismissed.
 */
internal class TextEditorFragment : EditorTextFragment() {

    private val viewModel: EditorViewModel by sharedViewModel()
    /**
     * Set in onAttach and cleared in onDetach; every call uses ?., so events are dropped while no
     * host listener is known.
     */
    private var effectChangeHandler: ObjectEffectListener? = null
    /**
     * The effect being edited; null means a dismiss creates a new one through showPreview. It must
     * be set before onViewCreated for setupViews to restore it.
     */
    private var currentEffect: ObjectEffect.TextEffect? = null

    companion object {
        fun newInstance(): TextEditorFragment = TextEditorFragment()
    }

    /**
     * Collects the current text, alignment index, colour resources, selected typeface position and
     * fill flag, so it needs the view to exist.
     */
    private fun getColorAdapter(): TextOnVideoAppearanceParams {
        val actionsView =
            requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView)
        return TextOnVideoAppearanceParams(
            text = getInputText(),
            alignmentType = actionsView.currentTextAlignment.index,
            foregroundColorRes = getDefaultTextColor(),
            backgroundColorRes = getAlternateTextColor(),
            typefaceIndex = typefaceAdapter2.selectedPosition,
            isTextFillBackground = actionsView.isTextFillBackground
        )
    }

    private fun renderTextBitmap(
        inputText: EditText,
        bitmapTextSize: Float,
        backgroundPadding: Float,
        underlineStrokeWidth: Float
    ): Bitmap {
        // Each visual line of the layout becomes one entry, so soft wraps stay as line breaks in
        // the bitmap and hard newlines are stripped; for example, "Hi\nyou" shown on two lines
        // gives "Hi" and "you".
        val textLines = ArrayList<String>()
        val layout = inputText.layout
        for (i in 0 until inputText.lineCount) {
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)
            val lineText = inputText.text?.subSequence(start, end)?.toString()
            lineText?.replace("\n", "")?.let { textLines.add(it) }
        }

        // Copies the colour and typeface from the input but uses the size passed in, so the bitmap
        // keeps the on-screen look at that size.
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = bitmapTextSize
        val textInput =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText)
        textPaint.color = textInput.currentTextColor
        textPaint.typeface = textInput.typeface
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // getAlternateTextColor gives a colour resource id, which is resolved here; the same id is
        // stored as backgroundColorRes.
        backgroundPaint.color = ContextCompat.getColor(requireContext(), getAlternateTextColor())

        val actionsView =
            requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView)
        return renderTextLines(
            textLines,
            textPaint,
            backgroundPaint,

            actionsView.isTextFillBackground,
            actionsView.currentTextAlignment.value,
            backgroundPadding,
            underlineStrokeWidth
        )
    }

    /**
     * Returns at once when there is no current effect, so the views keep their defaults for a new
     * text.
     */
    private fun setupViews() {
        val textEffect = currentEffect
        val effectParams = textEffect?.appearanceParams ?: return

        val inputText =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText)
        inputText.setText(effectParams.text)
        inputText.setSelection(effectParams.text.length)

        val actionsView =
            requireView().findViewById<EditorTextActionsView>(ViewIds.editorTextActionsView)
        actionsView.currentTextAlignment =
            HorizontalAlignment.fromIndex(effectParams.alignmentType)
        setDefaultTextColor(effectParams.foregroundColorRes)
        setAlternateTextColor(effectParams.backgroundColorRes)
        actionsView.isTextFillBackground = effectParams.isTextFillBackground
    }

    private fun markClosing() {
        // Comes from the shared editor config; any value other than -1 becomes a length limit.
        val closingTitle = viewModel.editorConfig.textOnVideoMaxSymbols
        // -1 means no input length limit
        if (closingTitle != -1) {
            val inputText =
                requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText)
            // Appended to the existing filters rather than replacing them, and added before
            // setupViews restores the text, so the restored text also passes through it.
            inputText.filters += InputFilter.LengthFilter(closingTitle)
        }
    }

    private fun observeFonts() {
        // Tied to viewLifecycleOwner, so updates stop with the view; the default typeface is
        // chosen only after the adapter has committed each new list.
        viewModel.musicEffectsEvents
            .toMediatorLiveData()
            .observe(viewLifecycleOwner) { items ->
                typefaceAdapter2.submitList(items) {
                    selectDefaultTypeface(items)
                }
            }
    }

    private fun selectDefaultTypeface(items: List<FontItem>) {
        if (items.isNotEmpty()) {
            val currentTextEffect = computeMaxTextHeight()
            val typefaceIndex = currentTextEffect?.appearanceParams?.typefaceIndex ?: 0
            // Clamps a stored index that no longer fits, so index 5 with three fonts selects index
            // 2; an empty list selects nothing.
            val defaultTypefaceIndex = typefaceIndex.coerceIn(0 until items.size)
            onTypefaceSelected(items[defaultTypefaceIndex])
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeFonts()
    }

    override fun isAppearanceSupported(): Boolean = true

    override fun onEditorStateChanged() {
        closeEditor()
        effectChangeHandler?.clear()
    }

    override fun onDismissRequested() {
        var textEffect = currentEffect
        // create new TextEffect in case of no TextEffect exists
        val effectColorAdapter: TextOnVideoAppearanceParams = getColorAdapter()

        // Empty text creates nothing: an existing effect is handed back unchanged through
        // onEffectSelected, and with no effect nothing more happens.
        if (effectColorAdapter.text.isEmpty()) {
            if (textEffect != null) {
                effectChangeHandler?.onEffectSelected(textEffect)
            }
            return
        }

        val inputText =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText)
        // Text size, background padding and underline width are all multiplied by four, so the
        // bitmap is drawn at four times the on-screen scale.
        val bitmapTextSize: Float = inputText.textSize * 4

        val padding = backgroundPadding * 4

        val input2 =
            requireView().findViewById<AutoSizeEditText>(ViewIds.editorTextInputText)
        val underlineStrokeWidth = getScaledTextSize(input2) * 4

        val bitmap = renderTextBitmap(inputText, bitmapTextSize, padding, underlineStrokeWidth)

        if (textEffect != null) {
            val coordinatesParams = textEffect.coordinatesParams
            val bitmapWidth = bitmap.width.toFloat()
            val bitmapHeight = bitmap.height.toFloat()
            // Keeps the effect centred on the same point while its size becomes the bitmap's; with
            // x 50 and width 100, a bitmap 140 wide gives x = 50 - (140 - 100) / 2 = 30, so the
            // centre stays at 100.
            val newCoordinates = coordinatesParams.copy(
                x = coordinatesParams.x - (bitmapWidth - coordinatesParams.width) / 2f,
                y = coordinatesParams.y - (bitmapHeight - coordinatesParams.height) / 2f,
                width = bitmapWidth,
                height = bitmapHeight
            )

            textEffect = textEffect.copy(
                coordinatesParams = newCoordinates,
                appearanceParams = effectColorAdapter,
                bitmap = bitmap
            )
            effectChangeHandler?.onEffectDeselected(textEffect)
        } else {
            // With no existing effect, the bitmap and params go to showPreview instead, with a
            // fixed 0.25f argument.
            effectChangeHandler?.showPreview(
                bitmap,
                effectColorAdapter,
                0.25f,
            )
        }
    }

    fun computeMaxTextHeight(): ObjectEffect.TextEffect? = currentEffect

    override fun onAttach(context: Context) {
        super.onAttach(context)
        effectChangeHandler = parentFragment as? ObjectEffectListener
            ?: activity as? ObjectEffectListener

        // A missing listener is only logged; the fragment keeps running and its callbacks are
        // skipped.
        if (effectChangeHandler == null) {
            Log.wtf(
                TextEditorFragment::class.java.simpleName,
                if (activity == null) "Fragment not attached to host"
                else "Can not get ${ObjectEffectListener::class.java.simpleName} callback"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here: the length filter is added before setupViews fills the input, and
        // updateTextStyle runs after the stored colours are restored.
        markClosing()
        viewModel.startObserving()
        setupViews()
        updateTextStyle()
    }

    fun setCurrentEffect(effect: ObjectEffect.TextEffect?) {
        currentEffect = effect
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        effectChangeHandler = null
    }

}
