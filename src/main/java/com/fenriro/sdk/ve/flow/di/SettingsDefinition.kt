package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.TextEffectAdapter
import com.fenriro.sdk.core.data.EventListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingsDefinition : Function2<Scope, ParametersHolder, EventListener> {
    /**
     * TextEffectAdapter is exposed only as an EventListener; both arguments resolve by type.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EventListener {
        return TextEffectAdapter(
            scope.get(),
            scope.get()
        )
    }
}
