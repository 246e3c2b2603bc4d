/*
 * Supplies AudioLengthAdjuster for the FileProcessor type, built around the Android context held
 * by Koin.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.AudioLengthAdjuster
import com.fenriro.sdk.editor.model.FileProcessor
import org.koin.android.ext.koin.androidContext

/**
 * Provides [AudioLengthAdjuster] as the [FileProcessor]
 */
internal object SessionRepositoryDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, FileProcessor> {
    /**
     * androidContext() throws if Koin was started without an Android context.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = AudioLengthAdjuster(p1.androidContext())
}
