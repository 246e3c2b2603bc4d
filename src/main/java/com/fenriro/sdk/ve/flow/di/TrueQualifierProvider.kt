/*
 * Supplies a ParametersHolder holding the single value true, passed to the mediaDataProvider
 * lookup in VideoEditorDefinition.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object TrueQualifierProvider : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf(true)
    }
}
