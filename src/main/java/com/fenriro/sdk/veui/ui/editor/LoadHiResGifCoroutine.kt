/*
 * Passes the given UUID straight to applyHiResGif on the editor view model.
 */
package com.fenriro.sdk.veui.ui.editor

import android.os.ParcelUuid

internal fun EditorViewModel.loadHiResGifCoroutine(uuid: ParcelUuid) {
        applyHiResGif(uuid)
}
