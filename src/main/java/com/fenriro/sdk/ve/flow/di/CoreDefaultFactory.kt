/*
 * Binds ViewAnimator to a new DebouncedClickGuard on each call and uses nothing from the scope or
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.media.DebouncedClickGuard
import com.fenriro.sdk.core.media.ViewAnimator
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object CoreDefaultFactory {
    fun create(scope: Scope, params: a): ViewAnimator {
        return DebouncedClickGuard()
    }
}
