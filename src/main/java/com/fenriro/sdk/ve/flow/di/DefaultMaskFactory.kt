/*
 * Returns a new ObjectEffectViewFactory as the EffectViewAdapter and needs no dependencies from
 * the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.objecteditor.items.ObjectEffectViewFactory
import com.fenriro.sdk.editor.model.EffectViewAdapter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object DefaultMaskFactory {
    fun create(scope: Scope, params: a): EffectViewAdapter {
        return ObjectEffectViewFactory()
    }
}
