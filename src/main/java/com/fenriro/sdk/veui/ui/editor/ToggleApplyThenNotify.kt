package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.editor.info.VideoRangeList

/**
 * Removes time or visual effects, replaces the effect with the given range,
 * then invokes the callback with the stored flag.
 */
internal class ToggleApplyThenNotify(
    private val viewModel: EditorViewModel,
    private val range: VideoRangeList,
    private val callback: (Boolean) -> Unit,
    private val flag: Boolean,
) : () -> Unit {

    override fun invoke() {
        // Only one kind is removed: time effects when any exist, otherwise visual effects. This
        // happens before the range is replaced.
        if (viewModel.hasTimeEffects) viewModel.removeTimeEffects() else viewModel.removeVisualEffects()
        viewModel.replaceEffect(range)
        callback(flag)
    }
}
