/*
 * Koin definition that fills the VoidResult slot with a FailingTask, so calling execute on it
 * always throws.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.remote.VoidResult
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FailingTaskDefinition : Function2<Scope, ParametersHolder, VoidResult> {

    override fun invoke(p1: Scope, p2: ParametersHolder): VoidResult {
        return FailingTask()
    }
}
