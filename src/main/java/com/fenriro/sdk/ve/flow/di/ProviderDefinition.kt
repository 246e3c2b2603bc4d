package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.camera.domain.TimerDurationFormatter
import com.fenriro.sdk.core.data.DurationFormat
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Another DurationFormat source; this one yields the timer formatter and needs only the
 * Android context.
 */
internal object ProviderDefinition : Function2<Scope, ParametersHolder, DurationFormat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormat {
        return TimerDurationFormatter(scope.androidContext())
    }
}
