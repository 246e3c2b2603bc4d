/*
 * Builds the DraftRepository as a DraftManagerImpl rooted in the app's private files directory.
 * Its name provider is the DurationFormatter binding.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.ve.flow.draft.DraftManagerImpl
import com.fenriro.sdk.ve.flow.draft.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object EditorFlowDataFactory {
    fun create(scope: Scope, params: a): DraftRepository {
        return DraftManagerImpl(
            rootStorageDir = scope.get<Application>().applicationContext.filesDir,
            uriHelper = scope.get<UriConverter>(),
            draftNameProvider = scope.get<DurationFormatter>(),
            cameraSession = scope.inject(),
            editorSession = scope.inject(),
            gifMaker = scope.get<GifMaker>(),
            context = scope.androidContext()
        )
    }
}
