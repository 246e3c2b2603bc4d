/*
 * A VoidResult whose execute never returns normally: every call throws
 * NetworkUnavailableException.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.network.NetworkUnavailableException
import com.fenriro.sdk.effects.remote.VoidResult

class FailingTask : VoidResult {

    override fun execute(): Nothing {
        throw NetworkUnavailableException()
    }
}
