/*
 * Koin definition that returns a new EditorStateHolder on each call, built without anything from
 * the scope or parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorStateHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StickerSourceSingleton : (Scope, ParametersHolder) -> EditorStateHolder {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorStateHolder =
        EditorStateHolder()
}
