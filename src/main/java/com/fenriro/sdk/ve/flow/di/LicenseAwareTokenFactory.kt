/*
 * Chooses the ParamListener from the current license. It returns an analytics sender built with
 * the fenriroToken string, or a no-op sender.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.flow.analytics.LicenseAnalyticsSender
import com.fenriro.sdk.ve.flow.analytics.NoOpAnalyticsSender
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object LicenseAwareTokenFactory {
    fun create(scope: Scope, params: a): ParamListener =
        if (EditorLicenseManager.license.collectAnalytics) {
            LicenseAnalyticsSender(scope.get<String>(named("fenriroToken")))
        } else NoOpAnalyticsSender()
}
