/*
 * Creates the EffectActionsSource as an ObjectEffectActionsProvider from the scope's editor
 * config, object editor config and API key provider. EditorViewModelFactory uses this binding as
 * its actionsProvider.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.objecteditor.items.EffectActionsSource
import app.editor.objecteditor.items.ObjectEditorConfig
import app.editor.objecteditor.items.ObjectEffectActionsProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object EditorSessionFactory {
    fun create(scope: Scope, params: a): EffectActionsSource {
        return ObjectEffectActionsProvider(
            scope.get<EditorConfig>(),
            scope.get<ObjectEditorConfig>(),
            scope.get<ApiKeyProvider>()
        )
    }
}
