/*
 * Builds a callback that reports true only for the ENABLED_ASK_IF_SAVE_NOT_EXPORT save mode.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.media.SaveMode

internal fun askIfSaveLambda(onResult: (Boolean) -> Unit, saveMode: SaveMode): () -> Unit =
    {
        onResult(saveMode == SaveMode.ENABLED_ASK_IF_SAVE_NOT_EXPORT)
    }
