/*
 * Koin definition that supplies ObjectsRepository as a GiphyStickerLoader. The loader is built
 * around the sticker API exposed by the GiphyClientProvider resolved from the scope, so that
 * provider must be registered or resolution throws.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.fenriro.sdk.veui.data.stickers.GiphyStickerLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StickerDataSourceSingleton : (Scope, ParametersHolder) -> ObjectsRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): ObjectsRepository =
        GiphyStickerLoader(apiGiphy = scope.get<GiphyClientProvider>().giphyStickerApi)
}
