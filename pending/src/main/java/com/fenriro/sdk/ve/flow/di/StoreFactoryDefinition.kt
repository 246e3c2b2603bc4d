package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.HandsFreeTimelineFormatter
import com.fenriro.sdk.core.data.DurationFormatter2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * One of several DurationFormatter2 definitions here; this one gives the hands-free timeline
 * formatter built from the Android context.
 */
internal object StoreFactoryDefinition : Function2<Scope, ParametersHolder, DurationFormatter2> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter2 {
        return HandsFreeTimelineFormatter(scope.androidContext())
    }
}
