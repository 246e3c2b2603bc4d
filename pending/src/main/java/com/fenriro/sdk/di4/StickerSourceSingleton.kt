package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorStateHolder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns a new, empty EditorStateHolder on every invocation.
 */
object StickerSourceSingleton : (Scope, DefinitionParameters) -> EditorStateHolder {
    override fun invoke(scope: Scope, params: DefinitionParameters): EditorStateHolder =
        EditorStateHolder()
}
