/*
 * Keeps one started thumbnail handler per name for reuse, creating each on first request and
 * freeing them all together.
 */
package com.fenriro.sdk.editor.model

import android.content.Context
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.ve.thumbs.ThumbsHandler
import com.fenriro.sdk.ve.thumbs.ThumbsObserver

class ThumbCollectorCache(private val context: Context) {
    private val thumbCollectors: MutableMap<String, ThumbsHandler> = mutableMapOf()

    fun getThumbCollector(
        name: String,
        messageHandler: ThumbsObserver,
        callback: (() -> Unit)? = null,
    ): ThumbsHandler {
        // The observer is used only when the handler is first created. Later calls with the same
        // name reuse the cached handler but still replace its callback, even with null.
        var thumbCollector = thumbCollectors[name]
        if (thumbCollector == null) {
            thumbCollector = ThumbCollector(
                context,
                messageHandler
            ).startAndWait()!!
            thumbCollectors[name] = thumbCollector
        }
        thumbCollector.setCallback(callback)
        return thumbCollector
    }

    /**
     * Each handler's callback runs before that handler is released, and clearing the map lets
     * later calls start fresh handlers.
     */
    fun release() {
        for (thumbCollector in thumbCollectors.values) {
            thumbCollector.apply {
                invokeCallback()
                release()
            }
        }
        thumbCollectors.clear()
    }
}
