/*
 * Supplies an EffectListProvider that returns four PipLayoutMode entries in a fixed order:
 * Floating, TopBottom, React, LeftRight. The provider keeps the scope and reads the Android
 * context on every getItems call. Floating and React receive the screen size and a top offset
 * built from a dimension resource plus the caller's offset.
 */
package com.fenriro.sdk.ve.flow.di

import android.util.Size
import com.fenriro.sdk.ar.handler.EffectListProvider
import com.fenriro.sdk.ar.handler.PipAction
import com.fenriro.sdk.ar.handler.PipLayoutMode
import com.fenriro.sdk.ve.flow.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PipLayoutProviderDefinition : Function2<Scope, ParametersHolder, EffectListProvider> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): EffectListProvider {
        return PipLayoutProvider(scope)
    }

    /**
     * Holds the scope rather than a context, so the context lookup happens anew on each getItems
     * call.
     */
    class PipLayoutProvider(private val scope: Scope) : EffectListProvider {
        override fun getItems(offset: Int, screenSize: Size): List<PipLayoutMode> {
            val context = scope.androidContext()
            // Example: if pip_floating_top_offset resolves to 48 px and offset is 20, Floating
            // gets topOffsetPx 68.0; TopBottom and LeftRight take neither size nor offset.
            return listOf(
                PipLayoutMode.Floating(
                    context = context,
                    physicalScreenSize = screenSize,
                    topOffsetPx = context.resources.getDimension(R.dimen.pip_floating_top_offset) + offset
                ),
                PipLayoutMode.TopBottom(),
                PipLayoutMode.React(
                    context = context,
                    physicalScreenSize = screenSize,
                    topOffsetPx = context.resources.getDimension(R.dimen.pip_react_top_offset) + offset
                ),
                PipLayoutMode.LeftRight()
            )
        }
    }
}
