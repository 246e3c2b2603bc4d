/*
 * Koin definition that binds TimelineEditor to a new EffectStackManager; nothing is read from the
 * scope or the parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.EffectStackManager
import com.fenriro.sdk.editor.model.TimelineEditor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EffectStoreSingleton : (Scope, ParametersHolder) -> TimelineEditor {
    override fun invoke(scope: Scope, params: ParametersHolder): TimelineEditor =
        EffectStackManager()
}
