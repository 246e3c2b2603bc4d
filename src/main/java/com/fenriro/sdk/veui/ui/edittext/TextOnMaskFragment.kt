package com.fenriro.sdk.veui.ui.edittext

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.data.EventListener
import org.koin.android.ext.android.inject

/**
 * Text editor shown over a mask.
 */
internal class TextOnMaskFragment : EditorTextFragment() {

    companion object {
        fun newInstance() = TextOnMaskFragment()
    }

    /**
     * Koin resolves this lazily, on its first use.
     */
    private val storage: EventListener by inject()

    override fun isAppearanceSupported(): Boolean = false

    /**
     * Back and Done close the editor once the text has been sent.
     */
    override fun onEditorStateChanged() {
        closeEditor()
    }

    /**
     * Sends the text with the default text color resolved to a color int. Without an attached
     * context, 0 is sent as the color.
     */
    override fun onDismissRequested() {
        storage.onEvent(
            getInputText(),
            context?.let {
                ContextCompat.getColor(
                    it,
                    getDefaultTextColor()
                )
            } ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onViewCreated")
    }

    override fun onPause() {
        super.onPause()
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d("VEFragmentsFlow", "TextOnMaskFragment - onResume")
    }
}
