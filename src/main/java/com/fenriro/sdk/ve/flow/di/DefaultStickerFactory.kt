/*
 * Returns a new ObjectEffectEditorLauncher wherever an ObjectEffectHandler is resolved. No scope
 * lookups or parameters are used to build it.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.objecteffect.ObjectEffectEditorLauncher
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object DefaultStickerFactory {
    fun create(scope: Scope, params: a): ObjectEffectHandler {
        return ObjectEffectEditorLauncher()
    }
}
