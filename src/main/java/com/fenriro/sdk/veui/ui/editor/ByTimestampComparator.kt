package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.editor.model.VisualEffectParams

/**
 * Orders effect params by their creation timestamp.
 */
internal class ByTimestampComparator : Comparator<VisualEffectParams> {
    /**
     * Ascending order, so earlier creationTimestampMs comes first. Equal timestamps compare as 0.
     */
    override fun compare(a: VisualEffectParams, b: VisualEffectParams) =
        compareValues(a.creationTimestampMs, b.creationTimestampMs)
}
