package com.fenriro.sdk.di4

import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider

/**
 * Base association definition for Stickers overlay
 */
object StickersDefinition : Function2<x.b.c.m.a, x.b.c.j.a, ApiKeyProvider> {
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): ApiKeyProvider {
        // getLicense() is called once per invoke, when the ApiKeyProvider is built, not later.
        return ApiKeyProvider(
            editorConfig = p1.a<EditorConfig>(EditorConfig::class, null, null),
            licenseToken = EditorLicenseManager.getLicense(),
        )
    }
}
