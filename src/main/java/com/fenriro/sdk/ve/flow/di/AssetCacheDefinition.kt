/*
 * Builds a ResourcesConfig from the Application resolved in the scope, pairing its asset manager
 * with its cache directory.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.data.ResourcesConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AssetCacheDefinition : Function2<Scope, ParametersHolder, ResourcesConfig> {
    override fun invoke(scope: Scope, paramsHolder: ParametersHolder): ResourcesConfig {
        val app = scope.get<Application>()
        return ResourcesConfig(app.assets, app.cacheDir)
    }
}
