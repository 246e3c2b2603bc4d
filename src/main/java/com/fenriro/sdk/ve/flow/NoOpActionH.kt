/*
 * Parameterless callback that does nothing whenever it is invoked.
 */
package com.fenriro.sdk.ve.flow

internal object NoOpActionH : () -> Unit {
    override fun invoke() = Unit
}
