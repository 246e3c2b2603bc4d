/*
 * Footer states: Idle hides it, Loading shows progress, Ready shows the button.
 */
package com.fenriro.sdk.audiobrowser2

sealed class LoadMoreState {
    object Idle : LoadMoreState()
    object Loading : LoadMoreState()
    object Ready : LoadMoreState()
}
