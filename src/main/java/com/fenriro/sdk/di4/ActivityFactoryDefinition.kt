package com.fenriro.sdk.di4

import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ScreenComponent

/**
 * Provides [DependencyModule.NullItemComponent] as the draft screen component
 */
internal object ActivityFactoryDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ScreenComponent<Draft?, FragmentActivity>> {
    /**
     * Builds a new NullItemComponent on every call; it must conform to ScreenComponent<Draft?,
     * FragmentActivity>.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = DependencyModule.NullItemComponent()
}
