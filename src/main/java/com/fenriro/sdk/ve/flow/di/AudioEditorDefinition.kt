/*
 * Supplies the FlowCallback as a MediaLibraryObserver whose two constructor arguments Koin
 * resolves by type from the calling scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.mediaobserver.FlowCallback
import com.fenriro.sdk.ve.flow.mediaobserver.MediaLibraryObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioEditorDefinition : Function2<Scope, ParametersHolder, FlowCallback> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FlowCallback {
        return MediaLibraryObserver(
            scope.get(),
            scope.get()
        )
    }
}
