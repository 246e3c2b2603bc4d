/*
 * Supplies the PopupFactory binding as a fresh DraftsPopupFactory and ignores both the scope and
 * the parameters holder.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.viewmodel.DraftsPopupFactory
import com.fenriro.sdk.core.ui.PopupFactory
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object DefaultRepositoryFactory {
    fun create(scope: Scope, params: a): PopupFactory = DraftsPopupFactory()
}
