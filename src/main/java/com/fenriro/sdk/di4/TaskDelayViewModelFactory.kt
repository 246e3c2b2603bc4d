/*
 * Koin definition that builds StickersViewModel from the scope's ObjectsRepository and a Long
 * qualified as "taskDelayMs", which it passes as the retry delay in milliseconds. Both lookups
 * throw if the matching definition is missing.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.ui.sticker.StickersViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object TaskDelayViewModelFactory: (Scope, ParametersHolder) -> StickersViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): StickersViewModel =
        StickersViewModel(
            stickerLoader = scope.get<ObjectsRepository>(),
            retryDelayMillis = scope.get<Long>(qualifier = named("taskDelayMs"))
        )
}
