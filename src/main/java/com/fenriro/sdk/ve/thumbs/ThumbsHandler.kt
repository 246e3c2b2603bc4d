/*
 * Posts thumbnail commands to a ThumbCollector's thread and runs them there. Public methods wrap
 * each request in a ThumbCommand and post it as a Message, and handleMessage later dispatches it
 * to the owner on the handler's looper. Messages arriving after the owner is gone are dropped.
 * Several methods stop the current collection on the calling thread before posting, and some first
 * clear every pending message so stale work cannot run ahead of the new command.
 */
package com.fenriro.sdk.ve.thumbs

import android.os.Message
import com.fenriro.sdk.core.extensions.identity
import com.fenriro.sdk.core.thread.WeakThreadHandler
import kotlin.ranges.LongRange

class ThumbsHandler(thread: ThumbCollector) : WeakThreadHandler<ThumbCollector>(thread) {

    private companion object {
        private const val COLLECT_FIRST_FRAMES = 1
        /**
         * Shared by CollectAll and CollectRange, so collectRanges' removeMessages also drops a
         * pending CollectAll.
         */
        private const val COLLECT_RANGE = 2
        private const val RELEASE = 3
        private const val REQUEST_THUMBS = 4
    }

    private var callback: (() -> Unit)? = null

    private sealed class ThumbCommand {
        data class RequestParams(val params: ThumbRequestParams) : ThumbCommand()
        data class CollectAll(val shouldCollectFirstFrames: Boolean) : ThumbCommand()
        data class CollectRange(val ranges: List<LongRange>) : ThumbCommand()
        object CollectFirstFrames : ThumbCommand()
        object Release : ThumbCommand()
    }

    override fun handleMessage(msg: Message) {
        val gen = owner ?: return
        // Messages whose obj is not a ThumbCommand are ignored.
        val command = msg.obj as? ThumbCommand ?: return
        return when (command) {
            is ThumbCommand.RequestParams -> {
                gen.requestThumbs(command.params)
            }
            is ThumbCommand.CollectAll -> {
                // First frames are collected before the full range when requested.
                if (command.shouldCollectFirstFrames) {
                    gen.collectFirstFrames()
                }
                gen.collectFullRange()
            }
            is ThumbCommand.CollectRange -> {
                gen.collectThumbs(command.ranges)
            }
            is ThumbCommand.CollectFirstFrames -> gen.collectFirstFrames()
            is ThumbCommand.Release -> gen.quitLooper()
        }
            .identity()
    }

    /**
     * Runs whatever setCallback last stored; after release it does nothing, because release clears
     * the callback.
     */
    fun invokeCallback() {
        callback?.invoke()
    }

    private fun sendCommand(command: ThumbCommand) {
        val what = when (command) {
            is ThumbCommand.RequestParams -> REQUEST_THUMBS
            is ThumbCommand.CollectAll -> COLLECT_RANGE
            is ThumbCommand.CollectRange -> COLLECT_RANGE
            is ThumbCommand.CollectFirstFrames -> COLLECT_FIRST_FRAMES
            is ThumbCommand.Release -> RELEASE
        }
        sendMessage(obtainMessage(what, command))
    }

    /**
     * With no owner, the collection stop is skipped but the command is still posted.
     */
    fun collectAll(shouldCollectFirstFrames: Boolean = true) = with(owner) {
        this?.apply {
            stopCollection()
        }
        sendCommand(ThumbCommand.CollectAll(shouldCollectFirstFrames))
    }

    fun collectFirstFrames() = with(owner) {
        this?.apply {
            stopCollection()
        }
        sendCommand(ThumbCommand.CollectFirstFrames)
    }

    fun collectRanges(ranges: List<LongRange>) {
        // Keeps only the newest range request in the queue.
        removeMessages(COLLECT_RANGE)
        sendCommand(ThumbCommand.CollectRange(ranges))
    }

    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }

    /**
     * Order matters: pending messages are removed before Release is posted, so quitLooper is the
     * only queued command left to run.
     */
    fun release() {
        callback = null
        removeCallbacksAndMessages(null)
        owner?.interrupt()
        sendCommand(ThumbCommand.Release)
    }

    /**
     * Returns false and posts nothing only when an owner exists and reports the params as not new;
     * with no owner it posts and returns true.
     */
    fun requestThumbs(params: ThumbRequestParams): Boolean {
        owner?.takeIf { !it.isNewParams(params) }?.also {
            return false
        }

        owner?.stopCollection()
        // Clears every earlier command so the new params are handled before any collection.
        removeCallbacksAndMessages(null)
        sendCommand(ThumbCommand.RequestParams(params))
        return true
    }

    fun stopDecoder() {
        //remove all tasks
        removeCallbacksAndMessages(null)

        //stop the collection in progress
        owner?.stopCollection()
    }


}
