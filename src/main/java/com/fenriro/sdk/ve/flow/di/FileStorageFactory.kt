/*
 * Provides DraftHolder as a SessionRepository that wraps whatever SessionStorage the scope holds.
 * The parameters holder is unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.SessionRepository
import com.fenriro.sdk.core.data.SessionStorage
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object FileStorageFactory {
    fun create(scope: Scope, params: a): DraftHolder {
        return SessionRepository(scope.get<SessionStorage>())
    }
}
