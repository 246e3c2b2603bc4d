package com.fenriro.sdk.decoding.pipeline

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenriro.sdk.decode.DecodedFrame
import com.fenriro.sdk.editor.decode.VideoDecoder as VideoDecoderThread
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/**
 * Requires a Looper on the creating thread; messages are dropped once the scheduler is collected.
 */
internal class PlayerHandler(private val player: WeakReference<FrameScheduler>) : Handler(requireNotNull(Looper.myLooper())) {
    private val messages = hashMapOf<VideoDecoderThread, ArrayDeque<Message>>()
    private val commands = hashMapOf<VideoDecoderThread, ArrayDeque<FrameCommand>>()

    private fun dispatch(scheduler: FrameScheduler, command: FrameCommand) {
        // A clip's end waits behind its thread's parked frames, so the clip ends once they have been shown.
        if (scheduler.accepts(command) && !(command.data is DecodedFrame.EndOfStream && command.thread in commands)) {
            scheduler.onMessage(command)
        } else {
            // Commands the scheduler cannot take yet are parked per decoder thread in arrival
            // order.
            val stack = commands.getOrPut(command.thread, ::ArrayDeque)
            stack.addLast(command)
        }
    }

    /**
     * The default -1 is already past, so the message is delivered as soon as possible.
     */
    fun post(msg: FrameCommand, uptimeMillis: Long = -1L) = synchronized(messages) {
        // Decoder threads post here while the player's thread takes and dispatches: the queues are shared under this lock.
        val message = obtainMessage(0, msg)
        // push adds at the front, so takeMessages returns the newest first.
        messages.getOrPut(msg.thread, ::ArrayDeque).push(message)
        sendMessageAtTime(message, uptimeMillis)
    }

    fun takeCommands(thread: VideoDecoderThread): Iterable<FrameCommand> {
        return commands[thread].orEmpty().also {
            commands.remove(thread)
        }
    }

    fun takeMessages(thread: VideoDecoderThread): Iterable<FrameCommand> = synchronized(messages) {
        // Removed with its deque, so no recycled Message is read again later.
        messages.remove(thread)?.mapNotNull {
            val command = it.obj as? FrameCommand
            command?.also {
                removeCallbacksAndMessages(command)
            }
        } ?: emptyList()
    }

    /** Whether messages for the thread still wait in the queue (commands parked aside not counted). */
    fun hasQueued(thread: VideoDecoderThread) = synchronized(messages) { !messages[thread].isNullOrEmpty() }

    override fun dispatchMessage(msg: Message) {
        val command = (msg.obj as? FrameCommand) ?: return
        val scheduler = player.get() ?: return
        synchronized(messages) { messages[command.thread]?.remove(msg) }
        dispatch(scheduler, command)
    }
}
