/*
 * Serves a DraftReleaseListener as the ExportEventListener, its one constructor argument resolved
 * from the scope by type.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.ExportEventListener
import com.fenriro.sdk.ve.flow.draft.DraftReleaseListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportDefinition : Function2<Scope, ParametersHolder, ExportEventListener> {

    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): ExportEventListener {
        return DraftReleaseListener(scope.get())
    }

}
