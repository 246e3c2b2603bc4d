/*
 * Resolves nothing from the scope; the TrackData and Fragment type arguments must match what
 * NullPageComponent implements.
 */
package com.fenriro.sdk.di4

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ScreenComponent

/**
 * Provides [DependencyModule.NullPageComponent] as the track data screen component
 */
internal object FragmentFactoryDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ScreenComponent<TrackData, Fragment>> {
    /**
     * A new NullPageComponent is created on every invocation.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = DependencyModule.NullPageComponent()
}
