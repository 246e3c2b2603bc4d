/*
 * Provides the ImageLoader2 as a StoriesMaker, passing five dependencies resolved by type and the
 * Android context as the final argument.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.ImageLoader2
import com.fenriro.sdk.veui.domain.managers.StoriesMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProcessorDefinition2 : Function2<Scope, ParametersHolder, ImageLoader2> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ImageLoader2 {
        // The order must follow the StoriesMaker constructor, because each unqualified get() takes
        // its type from that position.
        return StoriesMaker(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.androidContext()
        )
    }
}
