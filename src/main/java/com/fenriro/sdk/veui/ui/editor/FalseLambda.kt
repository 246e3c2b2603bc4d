/*
 * Builds a callback that always reports false to onResult.
 */
package com.fenriro.sdk.veui.ui.editor

internal fun falseLambda(onResult: (Boolean) -> Unit): () -> Unit =
    {
        onResult(false)
    }
