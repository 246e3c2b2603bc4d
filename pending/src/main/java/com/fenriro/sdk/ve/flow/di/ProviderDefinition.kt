package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.TimerDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Another DurationFormatter2 source; this one yields the timer formatter and needs only the
 * Android context.
 */
internal object ProviderDefinition : Function2<Scope, ParametersHolder, DurationFormatter2> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter2 {
        return TimerDurationFormatter(scope.androidContext())
    }
}
