package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.EventListener
import com.fenriro.sdk.veui.data.MaskTextAdapter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingsDefinition : Function2<Scope, ParametersHolder, EventListener> {
    /**
     * The text on mask is opened by the editor for a held mask: its text goes to the editor's
     * timeline (MaskTextAdapter), not to the camera's selected effect (TextEffectAdapter), which
     * the editor's masks are not drawn with.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EventListener {
        return MaskTextAdapter(scope.get())
    }
}
