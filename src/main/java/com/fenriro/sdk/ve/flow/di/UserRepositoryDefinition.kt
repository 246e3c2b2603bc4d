/*
 * Exposes the scope's DraftRepository under the DraftFiles type, so a DraftFiles request gets
 * whatever the DraftRepository definition yields.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.DraftRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserRepositoryDefinition : Function2<Scope, ParametersHolder, DraftFiles> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DraftFiles {
        // The explicit type argument matters: a bare get() would infer DraftFiles and request this
        // same definition again.
        return scope.get<DraftRepository>()
    }
}
