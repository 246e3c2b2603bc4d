package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.HandsFreeTimelineFormatter
import com.fenriro.sdk.core.data.DurationFormat
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * One of several DurationFormat definitions here; this one gives the hands-free timeline
 * formatter built from the Android context.
 */
internal object StoreFactoryDefinition : Function2<Scope, ParametersHolder, DurationFormat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormat {
        return HandsFreeTimelineFormatter(scope.androidContext())
    }
}
