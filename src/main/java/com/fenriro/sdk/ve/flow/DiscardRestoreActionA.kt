/*
 * Callback that resets the activity's session every time it runs.
 */
package com.fenriro.sdk.ve.flow

internal class DiscardRestoreActionA(private val receiver: VideoCreationActivity) : () -> Unit {
    override fun invoke() = receiver.resetSession()
}
