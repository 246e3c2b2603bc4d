/*
 * Shows a single text field where an interest is typed, and exposes it through the
 * ControllableWidget contract. Attaching to a window records the field's hint and registers one
 * cached watcher. From then on, each edit restyles the text, shows the hint only while the field
 * is empty, forwards the text to the query listener and reports readiness as non-empty. getParams
 * and setParams convert between the field and InteractiveElement.Interest, and requestInput
 * accepts only a non-empty field.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.viewext.clearInput
import com.fenriro.sdk.viewext.enableInput
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.TitleListener
import com.fenriro.sdk.veui.ui.interaction.VisibilityListener
import kotlin.LazyThreadSafetyMode.NONE

class InterestView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs), ControllableWidget {
    /**
     * Children found by id are kept here and never removed, so for the view's lifetime a lookup
     * returns the first view found for that id.
     */
    private val viewCache = mutableMapOf<Int, View>()
    override var userRole: ViewerRole = ViewerRole.AUTHOR

    /**
     * Captured in onAttachedToWindow and read by updateHint, so calling updateHint before the
     * first attach throws because this is still uninitialized.
     */
    private lateinit var initialHint: CharSequence
    private var queryListener: TitleListener? = null
    private var interactionReadyListener: VisibilityListener? = null

    /**
     * Built once and reused so that onDetachedFromWindow removes the same watcher instance that
     * onAttachedToWindow added. NONE skips locking, so this must only be read from one thread, the
     * UI thread that makes these view calls.
     */
    private val textWatcherLazy = lazy(NONE) {
        InterestTextWatcher(
            interestView = this,
            editText = findCachedView(ViewIds.interestEditView) as AppCompatEditText
        )
    }

    /**
     * A miss is not cached, so a later call searches the hierarchy again. Every caller casts the
     * result to AppCompatEditText.
     */
    private fun findCachedView(@IdRes id: Int) = viewCache[id] ?: findViewById<View>(id)?.also {
        viewCache += id to it
    }

    private fun updateHint() {
        // hide hint if input is non empty
        val editView = findCachedView(ViewIds.interestEditView) as AppCompatEditText
        // Example: text "abc" gives an empty hint, and deleting all text restores the hint saved
        // at attach time.
        editView.hint = when {
            editView.text.isNullOrEmpty() -> initialHint
            else -> ""
        }
    }

    private fun notifyInteractionReady(ready: Boolean) {
        interactionReadyListener?.onVisibilityChanged(ready)
    }

    /**
     * The text is set before styling so that applyTextStyle sees the new value. When attached,
     * setText also fires InterestTextWatcher, which updates the hint and notifies listeners.
     * Before attach no watcher is registered, so no listener hears this text.
     */
    private fun setupWithParams(params: InteractiveElement.Interest) {
        val editText = findCachedView(ViewIds.interestEditView) as AppCompatEditText
        editText.setText(params.interestData.interest)
        editText.applyTextStyle(params.interestData.interest)
        editText.invalidate()
    }

    /**
     * It is nested rather than inner, so it reaches the widget through the passed reference, and
     * Kotlin lets it call the widget's private members.
     */
    class InterestTextWatcher(
        private val interestView: InterestView,
        editText: AppCompatEditText,
    ) : MaxLinesTextWatcher(editText) {

        /**
         * Example: typing "a" into an empty field clears the hint, sends "a" to onTitleChanged and
         * reports ready as true. Deleting it restores the hint, sends "" and reports false.
         */
        override fun onTextChanged(input: CharSequence?, pos: Int, beforeCnt: Int, afterCnt: Int) {
            super.onTextChanged(input, pos, beforeCnt, afterCnt)
            val editText = interestView.findCachedView(ViewIds.interestEditView) as AppCompatEditText
            editText.applyTextStyle(input ?: "")
            interestView.updateHint()
            interestView.queryListener?.onTitleChanged(input?.toString())
            interestView.notifyInteractionReady(!input.isNullOrEmpty())
        }
    }

    /**
     * Applies [doOnSuccess] when an interest is entered, otherwise passes an error message to [doOnFailure].
     */
    override fun requestInput(
        doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit
    ) {
        val editText = findCachedView(ViewIds.interestEditView) as AppCompatEditText

        // Whitespace counts as input, since isNullOrEmpty does not trim. An empty field yields the
        // localized error string and doOnSuccess is not called.
        when (editText.text.isNullOrEmpty()) {
            true -> {
                val errorMessage = context.getString(StringIds.interaction_interest_err)
                doOnFailure(errorMessage)
            }
            else -> doOnSuccess()
        }
    }

    override fun show() {
        (findCachedView(ViewIds.interestEditView) as AppCompatEditText).enableInput()
    }

    override fun hide() {
        (findCachedView(ViewIds.interestEditView) as AppCompatEditText).clearInput()
    }

    override fun getParams(): InteractiveElement {
        val editText = findCachedView(ViewIds.interestEditView) as AppCompatEditText
        return InteractiveElement.Interest(InterestData(interest = editText.text.toString()))
    }

    /**
     * Values of any other InteractiveElement type are ignored without error.
     */
    override fun setParams(value: InteractiveElement) {
        (value as? InteractiveElement.Interest)?.let(::setupWithParams)
    }

    override fun setOnInteractionReadyListener(listener: VisibilityListener) {
        interactionReadyListener = listener
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        super.setAppearanceParams(params)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The hint is read before updateHint runs because updateHint may blank it. Reading it
        // afterwards on a filled field would store an empty hint.
        initialHint = (findCachedView(ViewIds.interestEditView) as AppCompatEditText).hint
        updateHint()

        (findCachedView(ViewIds.interestEditView) as AppCompatEditText).addTextChangedListener(
            textWatcherLazy.value
        )

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (findCachedView(ViewIds.interestEditView) as AppCompatEditText).removeTextChangedListener(
            textWatcherLazy.value
        )
        // Listeners are cleared so that a detached view holds no callbacks, and callers have to
        // set them again after reattaching.
        queryListener = null
        interactionReadyListener = null
    }

    fun setQueryListener(listener: TitleListener) {
        queryListener = listener
    }
}
