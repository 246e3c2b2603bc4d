package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.draft.SessionManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineProcessorDefinition :
    Function2<Scope, ParametersHolder, SessionManager> {

    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): SessionManager {
        // context comes from androidContext(), while the other seven arguments resolve by type. A
        // missing registration for any of them fails creation.
        return SessionManager(
            cameraSessionHelper = scope.get(),
            sessionParamsProvider = scope.get(),
            editorSessionProvider = scope.get(),
            videoTrimmerSessionProvider = scope.get(),
            cameraSessionProvider = scope.get(),
            editorSessionHelper = scope.get(),
            timelineEditor = scope.get(),
            context = scope.androidContext()
        )
    }
}
