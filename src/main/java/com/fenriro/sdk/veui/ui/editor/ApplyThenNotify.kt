package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.editor.info.VideoRangeList

/**
 * Replaces the effect with the given range, then invokes the callback with the stored flag.
 */
internal class ApplyThenNotify(
    private val viewModel: EditorViewModel,
    private val range: VideoRangeList,
    private val callback: (Boolean) -> Unit,
    private val flag: Boolean,
) : () -> Unit {

    /**
     * The callback runs only after replaceEffect has returned, and receives the flag fixed at
     * construction.
     */
    override fun invoke() {
        viewModel.replaceEffect(range)
        callback(flag)
    }
}
