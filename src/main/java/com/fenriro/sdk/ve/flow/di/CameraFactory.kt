/*
 * Creates the CameraApi through CameraManager2.create and takes all five dependencies from the
 * given Koin scope. The parameters holder is never read.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.android.sdk.camera.CameraManager2
import com.fenriro.sdk.core.RenderTargetProvider
import com.fenriro.sdk.core.Initializable
import com.fenriro.sdk.core.media.FileCacheManager
import com.fenriro.sdk.core.pip.RecorderFactory
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object CameraFactory {
    fun create(scope: Scope, params: a): CameraApi {
        // The application context is passed rather than any Context bound in the scope. If any of
        // the five bindings is missing, scope.get throws.
        return CameraManager2.create(
            scope.get<Application>().applicationContext,
            scope.get<RenderTargetProvider>(),
            scope.get<Initializable>(),
            scope.get<RecorderFactory>(),
            scope.get<FileCacheManager>()
        )
    }
}
