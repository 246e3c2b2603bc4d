/*
 * Adapts ThumbsObserver calls into Handler messages, so the consumer receives metadata, thumbnail
 * maps and errors on this Handler's looper thread instead of the caller's. Each observer method
 * wraps its payload in a message tagged with a type code, and handleMessage casts the payload back
 * and calls the matching consumer method. dispose discards everything still queued.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.os.ParcelUuid
import java.lang.ref.WeakReference

/**
 * A Handler that forwards results to a weakly referenced consumer on the thread it was created on.
 */
internal class ThumbHandler(
    consumer: ThumbConsumer,
) : Handler(),
    ThumbsObserver {
    /**
     * Held weakly, so this handler does not keep the consumer alive.
     */
    private val consumerRef = WeakReference(consumer)

    override fun onResult(result: ThumbCollector.ResultVideoThumbsMeta) {
        sendMessage(
            obtainMessage(DispatchedTypes.TYPE_ON_META_READY, result)
        )
    }

    override fun onError(error: Throwable) {
        sendMessage(
            obtainMessage(DispatchedTypes.TYPE_ON_ERROR, error)
        )
    }

    override fun onSuccess(data: Map<ParcelUuid, List<Bitmap?>>) {
        sendMessage(
            obtainMessage(DispatchedTypes.TYPE_ON_THUMBNAILS_READY, data)
        )
    }

    override fun dispose() {
        // A null token removes every pending message and callback, so no queued result reaches the
        // consumer afterwards.
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        // Once the consumer has been collected, messages are dropped silently.
        val consumer = consumerRef.get() ?: return
        when (msg.what) {
            DispatchedTypes.TYPE_ON_ERROR -> consumer.onError(msg.obj as Throwable)
            DispatchedTypes.TYPE_ON_META_READY -> consumer.onMetaReady(msg.obj as ThumbCollector.ResultVideoThumbsMeta)
            DispatchedTypes.TYPE_ON_THUMBNAILS_READY -> consumer.onThumbsReady(msg.obj as Map<ParcelUuid, List<Bitmap?>>)
        }
    }

    private companion object DispatchedTypes {
        const val TYPE_ON_META_READY = 1
        const val TYPE_ON_THUMBNAILS_READY = 2
        const val TYPE_ON_ERROR = 3
    }
}
