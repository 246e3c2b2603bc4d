/*
 * Creates a default ObjectEditorConfig, which EditorSessionFactory and EditorViewModelFactory then
 * resolve from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.objecteditor.items.ObjectEditorConfig
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object DefaultTimelineStateFactory {
    fun create(scope: Scope, params: a): ObjectEditorConfig {
        return ObjectEditorConfig()
    }
}
