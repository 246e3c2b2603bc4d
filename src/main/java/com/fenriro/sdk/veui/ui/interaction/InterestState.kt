/*
 * The result of an interest lookup: either a list of interests or an optional exception.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.editor.model.InterestData

internal sealed class InterestState {
    data class Success(val interests: List<InterestData>) : InterestState()

    data class Failure(val exception: Exception? = null) : InterestState()
}
