/*
 * Supplies DurationFormatter as a fresh DraftNameGenerator. EditorFlowDataFactory resolves this
 * binding as its draft name provider.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.draft.DraftNameGenerator
import com.fenriro.sdk.ve.flow.draft.DurationFormatter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object DefaultFlowFactory {
    fun create(scope: Scope, params: a): DurationFormatter {
        return DraftNameGenerator()
    }
}
