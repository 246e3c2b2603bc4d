/*
 * Picks the stickers API key once, at construction: a trial license with configured key "trial"
 * uses the license's Giphy key; otherwise the configured key is used.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.veui.data.EditorConfig

internal class ApiKeyProvider(
    editorConfig: EditorConfig,
    editorLicense: EditorLicense,
) {
    val apiKey: String =
        if (
            editorLicense.clientType == EditorLicense.LicenseType.TRIAL
            && editorConfig.stickersApiKey == "trial"
        ) {
            editorLicense.giphyApiKey
        } else {
            editorConfig.stickersApiKey
        }
}
