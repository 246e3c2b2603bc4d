/*
 * Builds an ApiKeyProvider from the scope's EditorConfig and the license held by
 * EditorLicenseManager.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider

/**
 * Base association definition for Stickers overlay
 */
internal object StickersDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ApiKeyProvider> {
    /**
     * The license comes from EditorLicenseManager's static property, not the scope, and is
     * captured at the moment this definition runs.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): ApiKeyProvider {
        return ApiKeyProvider(
            editorConfig = p1.get<EditorConfig>(),
            editorLicense = EditorLicenseManager.license,
        )
    }
}
