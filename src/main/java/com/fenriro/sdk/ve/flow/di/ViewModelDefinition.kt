/*
 * Constructs the VideoCreationViewModel from 24 scope lookups. Most are resolved by the
 * constructor parameter type at each position, and three are chosen by name. The third argument
 * asks for FlowCallback explicitly, which AudioEditorDefinition supplies as a
 * MediaLibraryObserver.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediaobserver.FlowCallback
import org.koin.core.qualifier.named
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelDefinition : Function2<Scope, ParametersHolder, VideoCreationViewModel> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoCreationViewModel {
        // Positions matter, because each unqualified get() infers its type from the matching
        // constructor parameter. The videoDataValidator, imageDataValidator and
        // draftsContentProvider lookups need definitions registered under exactly those names.
        return VideoCreationViewModel(
            scope.get(),
            scope.get(),
            scope.get<FlowCallback>(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("videoDataValidator")),
            scope.get(named("imageDataValidator")),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("draftsContentProvider")),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
