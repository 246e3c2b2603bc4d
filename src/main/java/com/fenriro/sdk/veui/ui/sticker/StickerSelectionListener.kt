/*
 * Passes a non-null chosen sticker's creation params to the fragment's result callback and
 * dismisses the fragment in every case, even for null.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.editor.model.StickerEffectCreationParams

internal class StickerSelectionListener(
    private val fragment: EditorStickersFragment
) : (StickerEffectCreationParams?) -> Unit {

    override fun invoke(data: StickerEffectCreationParams?) {
        if (data != null) {
            fragment.stickerEffectChangeHandler?.onResult(data)
        }
        fragment.dismiss()
    }

}
