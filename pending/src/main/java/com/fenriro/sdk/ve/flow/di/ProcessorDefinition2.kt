package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.ImageLoader2
import com.fenriro.sdk.veui.domain.managers.StoriesMaker
import x.b.a.b.b.b.b as androidContext
import x.b.c.j.a as ParametersHolder
import x.b.c.m.a as Scope

internal object ProcessorDefinition2 : Function2<Scope, ParametersHolder, ImageLoader2> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ImageLoader2 {
        // Five dependencies come from the scope by type; the Android context stays last, matching
        // the constructor.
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
