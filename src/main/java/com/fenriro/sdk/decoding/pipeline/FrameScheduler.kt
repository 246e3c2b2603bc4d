package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.decode.DecodedFrame
import com.fenriro.sdk.editor.decode.VideoDecoder as VideoDecoderThread
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.effects.RenderCommandReceiver
import com.fenriro.sdk.effects.RenderCommandReceiver.RenderCommand
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.SemaphoreLock
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.YuvTextureUploader
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Runs one decoder thread per video range, times the decoded frames against the
 * playback clock and hands them to the frame listener as render commands.
 */
internal class FrameScheduler(
    private val context: Context,
    private val frameListener: RenderCommandReceiver,
    drawSize: Size,
    private val videoDecoderFactory: MediaSourceFactory,
    private val sync: PlaybackTimer,
) {

    fun interface ErrorListener {
        fun onError(error: PlayerError)
    }

    // Configuration

    var drawSize: Size = drawSize

    var speed = 1.0f

    var loop = false

    var errorListener: ErrorListener? = null

    var videoRanges: List<VideoRecordRange> = emptyList()
        set(value) {
            // Assigning an equal list is a no-op, so it neither rebuilds decoders nor seeks.
            if (field == value) return
            field = value
            val seekIndex: Int
            val seekMicros: Long
            if (updateRanges(value)) {
                seekIndex = 0
                seekMicros = 0L
            } else {
                seekIndex = currentIndex
                seekMicros = positionMicros
            }
            // Restart from the first clip when the active decoder changed, otherwise keep the position
            seekTo(seekIndex, seekMicros)
        }

    /**
     * No mediaId remains, so every decoder is stopped and the slot list ends up empty. The
     * follow-up seek then returns early.
     */
    fun clearVideoRanges() {
        videoRanges = emptyList()
    }

    /**
     * Stops playback and every decoder. Started decoders end with an end-of-stream frame that frees
     * their resources on the handler thread; those never started are freed here.
     */
    fun stop() {
        playing = false
        val threads = decoderThreads.toList()
        clearVideoRanges()
        threads.filterNot { it.isAlive }.forEach { releaseResources(it) }
    }

    var playing = true
        set(value) {
            if (field == value) return
            field = value
            onPlayingChanged(value)
        }

    // Position tracking

    private var positionMicros = 0L
    private var currentIndex = 0
    private var lastCommand: RenderCommand? = null

    // Decoding state

    private var clipBaseUs = NO_BASE
    private var syncTimeUs = 0L
    private var pauseStartUs = 0L
    private var activeIndex = 0
    private val decoderThreads = ArrayList<VideoDecoderThread>()
    private val yuvTextures = mutableMapOf<VideoDecoderThread, IntArray>()
    private var pendingSeekUs = -1L
    private var seekPending = true

    // Seeking

    fun seekTo(index: Int, timeUs: Long) {
        // The call is ignored for an out-of-range index or before any decoder slot exists.
        if (index < 0 || index >= videoRanges.size || decoderThreads.isEmpty()) {
            return
        }

        val range = videoRanges[index]
        // This requires playFromMs <= playToMs, or coerceIn throws IllegalArgumentException.
        val target = timeUs.coerceIn(TimeUnits.millisToMicros(range.playFromMs), TimeUnits.millisToMicros(range.playToMs))
        // With a single range, any existing slot (including the appended extra) counts as the same
        // clip.
        val sameClip = activeIndex == index
                || videoRanges.size == 1 && activeIndex in decoderThreads.indices

        // A target within one frame of the shown position is treated as no seek at all, unless a seek
        // is still outstanding (the shown position may then be another clip's, or the decoder elsewhere).
        if (sameClip && pendingSeekUs == -1L && abs(target - positionMicros) < decoderThreads[activeIndex].getFrameDurationMicros()) {
            pendingSeekUs = -1L
        } else if (sameClip) {
            // Same clip: seek the active decoder in-place
            val activeThread = decoderThreads[activeIndex]
            pendingSeekUs = target
            clipBaseUs = NO_BASE
            seekPending = true
            // Frames already queued from before the seek are handed back to the decoder; a clip end
            // among them renews the slot's decoder, so the slot's decoder seeks after that.
            releasePending(activeThread)
            decoderThreads[activeIndex].seekTo(pendingSeekUs)
        } else {
            // Different clip: switch the active decoder slot and stop the previous one
            val oldThread = decoderThreads.getOrNull(activeIndex)
            activeIndex = index
            pendingSeekUs = target
            clipBaseUs = NO_BASE
            seekPending = true
            // stopThread releases the old thread's queued frames before stopping it.
            if (oldThread != null) stopThread(oldThread)
            // The new slot may already run ahead from its range start: its queued frames go back
            // and it seeks to the target.
            releasePending(decoderThreads[index])
            decoderThreads[index].seekTo(target)
        }

        // The timer reports LOADING whenever a seek target is outstanding.
        if (pendingSeekUs != -1L) {
            sync.setState(PlayerState.LOADING)
        }

        // Ensure the target thread and its forward neighbors are running
        startNearbyThreads()
    }

    // Frame command

    private val handler = PlayerHandler(WeakReference(this))

    fun onMessage(msg: FrameCommand) {
        when (msg) {
            is FrameCommand.SendDecodedData -> dispatchFrame(msg.thread, msg.data)
            is FrameCommand.SendDrawFrame -> drawFrame(msg.thread, msg.data, msg.initialPresentationTimeUs)
        }
    }

    fun accepts(msg: FrameCommand): Boolean {
        // Only execute SendDrawFrame if:
        // 1. It's from the active thread
        // 2. Either playing or seekPending (for accurate single-frame rendering)
        val activeThread = decoderThreads.getOrNull(activeIndex)
        // Decoded data is always accepted, except the active clip's end, which passes as its draw
        // commands do: only while playing or while a single seek frame is still owed.
        return msg is FrameCommand.SendDecodedData && (msg.data !is DecodedFrame.EndOfStream || msg.thread != activeThread)
                || msg.thread == activeThread && (playing || seekPending)
    }

    private fun resolveTimestamp(frame: DecodedFrame, thread: VideoDecoderThread): Long = when (frame) {
        is DecodedFrame.Error -> ERROR_FRAME_SENTINEL
        is DecodedFrame.EndOfStream -> EOS_SENTINEL
        is DecodedFrame.Texture -> validateTimestamp(thread, frame.presentationTimeUs)
        is DecodedFrame.Buffer -> validateTimestamp(thread, frame.presentationTimeUs)
    }

    private fun validateTimestamp(thread: VideoDecoderThread, frameTimeUs: Long): Long {
        val rangeEndUs = TimeUnits.millisToMicros(thread.videoRange.playToMs)
        // This is checked before the seek check, so an over-long frame stops its decoder even
        // while a seek is pending.
        if (frameTimeUs > rangeEndUs) return DURATION_EXCEEDED
        // Validate that this is a new frame (not a duplicate from before seek).
        // Only valid for the active thread that has a pendingSeekUs set during a seek.
        // For non-active threads, accept any frame at or after their start position.
        val activeThread = decoderThreads.getOrNull(activeIndex)
        val lastAcceptable = pendingSeekUs
        val rangeStart = TimeUnits.millisToMicros(thread.videoRange.playFromMs)
        // During a seek, the active decoder's frames count only if they land within one
        // frame duration of pendingSeekUs. All other frames pass this check.
        val isValidBehindPrevious = if (activeThread == thread && lastAcceptable != -1L) {
            // Active thread with pending seek: validate against pendingSeekUs
            abs(lastAcceptable - frameTimeUs) <= thread.getFrameDurationMicros()
        } else {
            true
        }
        // Any negative result means "do not draw". -1 is shared with INVALID_FRAME, so a stale
        // frame and one before the range start are handled the same way.
        return when {
            !isValidBehindPrevious -> -1L
            frameTimeUs >= rangeStart -> frameTimeUs
            else -> -1L
        }
    }

    private fun bufferCommand(thread: VideoDecoderThread, frame: DecodedFrame.Buffer): RenderCommand {
        // There is one texture per YUV plane.
        val textures = yuvTextures.getOrPut(thread) { IntArray(3) }
        // All-zero names mean this thread has no YUV textures yet. They are allocated once, on its
        // first buffer frame.
        if (textures.all { it == 0 }) {
            allocateYuvTextures(textures, frame.params)
        }
        YuvTextureUploader.uploadPlanes(frame.params, textures, frame.data)
        configureParams(frame.params, thread.videoRange)
        return RenderCommand.FrameCommand(textures, frame.data, frame.params)
    }

    private fun textureCommand(thread: VideoDecoderThread, frame: DecodedFrame.Texture): RenderCommand {
        configureParams(frame.params, thread.videoRange)
        return RenderCommand.TextureCommand(frame.texName, frame.params)
    }

    private fun newDecoderThread(range: VideoRecordRange, byteBufferOutput: Boolean): VideoDecoderThread {
        return VideoDecoderThread(
            context = context,
            videoDecoderFactory = videoDecoderFactory,
            surfaceLockFactory = ::createSurfaceLock,
            drawSize = drawSize,
            videoRange = range,
            callback = createCallback(byteBufferOutput),
        )
    }

    private fun createCallback(byteBufferOutput: Boolean) = object : VideoDecoderThread.Callback {

        override fun onFrame(thread: VideoDecoderThread, data: DecodedFrame) {
            handler.post(FrameCommand.SendDecodedData(thread, data))
        }

        // Surface output is the inverse of byteBufferOutput.
        override fun isSurfaceOutput() = !byteBufferOutput
    }

    private fun createSurfaceLock() = SemaphoreLock()

    private fun scheduleFrame(thread: VideoDecoderThread, frame: DecodedFrame) {
        // Update surface texture before validating the timestamp
        if (frame is DecodedFrame.Texture) {
            // The image is latched before the timestamp check, so this also happens for frames
            // that are dropped.
            frame.surface.updateTexImage()
        }
        // Validate that this is a new frame (not a stale frame from before seek)
        val frameTimeUs = resolveTimestamp(frame, thread)
        when (frameTimeUs) {
            DURATION_EXCEEDED -> {
                // Frame timestamp exceeds video duration: stop decoding and skip frame
                thread.stopDecoding()
                releaseFrame(frame, thread)
            }

            INVALID_FRAME -> {
                // Frame was duplicated or invalid: release it and skip
                releaseFrame(frame, thread)
            }

            ERROR_FRAME_SENTINEL -> {
                // Decoder error: release resources, notify error callback, and reinitialize the slot
                releaseResources(thread)
                // A byte-buffer decoder that fails is reported. A surface decoder is instead
                // replaced by a byte-buffer one for the same range, resumed from the pending seek
                // or from clipBaseUs (the range start before the first frame).
                if (isByteBufferOutput(thread)) {
                    // If this is a byte buffer decoder, notify error and don't reinitialize
                    errorListener?.onError(PlayerError.Failure.Source("", null))
                } else {
                    val newThread = newDecoderThread(thread.videoRange, byteBufferOutput = true)
                    if (pendingSeekUs != -1L) newThread.seekTo(pendingSeekUs) else if (clipBaseUs != NO_BASE) newThread.seekTo(clipBaseUs)
                    newThread.start()
                    decoderThreads[activeIndex] = newThread
                }
            }

            EOS_SENTINEL -> if (handler.hasQueued(thread) || TimeUnits.microsToMillis(UptimeClock.instance.now()) < TimeUnits.microsToMillis(syncTimeUs + thread.getFrameDurationMicros())) {
                // The clip's last frames are still queued, or the last one shown has not stood its time: it ends once the last of them has been shown
                handler.post(FrameCommand.SendDecodedData(thread, frame), TimeUnits.microsToMillis(syncTimeUs + thread.getFrameDurationMicros()))
            } else {
                // EOS frame: release resources and reinitialize the slot
                releaseResources(thread)
                val index = decoderThreads.indexOf(thread)
                // The slot gets a fresh, unstarted decoder of the same output kind before playback
                // moves to the next slot.
                decoderThreads[index] = newDecoderThread(thread.videoRange, byteBufferOutput = isByteBufferOutput(thread))
                advanceSlot()
            }
        }
        // Every sentinel is negative, so each case handled above returns here. Only real
        // timestamps are scheduled.
        if (frameTimeUs < 0) {
            return
        }
        // Frame is valid, clear seek pending state
        val soughtUs = pendingSeekUs
        pendingSeekUs = -1L
        // Set base timestamp on first valid frame (handles both initial play from start and seek)
        if (clipBaseUs == NO_BASE) {
            syncTimeUs = UptimeClock.instance.now()
            clipBaseUs = frameTimeUs
        }
        if (frameTimeUs < clipBaseUs) {
            releaseFrame(frame, thread)
            return
        }
        // The base advances to this frame. The wall-clock target moves by the media delta divided
        // by speed. For example, a delta of 40000 at speed 2.0 adds 20000.
        val delta = frameTimeUs - clipBaseUs
        clipBaseUs += delta
        syncTimeUs += (delta / speed).roundToLong()
        syncTimeUs = sync.elapsedSince(syncTimeUs)
        // A seek's frame covers the sought time: it is shown as that time, and the frames after it come as from there.
        val shownUs = maxOf(frameTimeUs, soughtUs)
        handler.post(FrameCommand.SendDrawFrame(thread, frame, shownUs), TimeUnits.microsToMillis(syncTimeUs))
        syncTimeUs -= ((shownUs - frameTimeUs) / speed).roundToLong()
    }

    private fun drawFrame(thread: VideoDecoderThread, frame: DecodedFrame, timeUs: Long) {
        positionMicros = timeUs
        // The clip index is the first range with the same mediaId.
        currentIndex = videoRanges.indexOfFirst { it.mediaId == thread.videoRange.mediaId }
        sync.setState(if (playing) PlayerState.PLAYING else PlayerState.IDLE)
        sync.seekTo(currentIndex, TimeUnits.microsToMillis(positionMicros))
        val cmd = when (frame) {
            is DecodedFrame.Texture -> textureCommand(thread, frame)
            is DecodedFrame.Buffer -> bufferCommand(thread, frame)
            else -> error("Unsupported")
        }
        lastCommand = cmd
        frameListener.onRenderCommand(cmd)
        // The frame is returned to its decoder only after the listener has received the command.
        releaseFrame(frame, thread)
        sync.stop()
        seekPending = false
        // A nonzero pauseStartUs means paused. A frame drawn while paused, such as a seek preview,
        // moves the pause start to now.
        if (pauseStartUs != 0L) {
            pauseStartUs = UptimeClock.instance.now()
        }
    }

    private fun handleInactiveFrame(thread: VideoDecoderThread, frame: DecodedFrame) {
        // Update surface texture before validating the timestamp
        if (frame is DecodedFrame.Texture) {
            frame.surface.updateTexImage()
        }
        val frameTimeUs = resolveTimestamp(frame, thread)
        when (frameTimeUs) {
            EOS_SENTINEL -> {
                // EOS frame: release resources and reinitialize the slot
                releaseResources(thread)
                val index = decoderThreads.indexOf(thread)
                // The thread may already have been removed from the slots by a range update.
                if (index != -1) {
                    decoderThreads[index] = newDecoderThread(thread.videoRange, byteBufferOutput = isByteBufferOutput(thread))
                }
            }

            ERROR_FRAME_SENTINEL -> {
                // Decoder error: release resources and reinitialize the slot. A surface decoder falls back to
                // a byte-buffer one, started at once as the active slot's is, so the slot decodes ahead.
                releaseResources(thread)
                val index = decoderThreads.indexOf(thread)
                if (index != -1) {
                    val fallback = !isByteBufferOutput(thread)
                    decoderThreads[index] = newDecoderThread(thread.videoRange, byteBufferOutput = fallback)
                    if (fallback) decoderThreads[index].start()
                }
            }

            DURATION_EXCEEDED -> {
                // Frame timestamp exceeds video duration: stop decoding and skip frame
                releaseFrame(frame, thread)
                thread.stopDecoding()
            }

            INVALID_FRAME -> releaseFrame(frame, thread)
        }
        if (frameTimeUs < 0) {
            return
        }
        // Draw frame
        handler.post(FrameCommand.SendDrawFrame(thread, frame, frameTimeUs), TimeUnits.microsToMillis(syncTimeUs))
    }

    /**
     * Each dropped or drawn frame must pass through here once. Texture frames unlock, and buffer
     * frames return their output index.
     */
    private fun releaseFrame(frame: DecodedFrame, thread: VideoDecoderThread) {
        when (frame) {
            is DecodedFrame.Texture -> frame.lock.unlock()
            is DecodedFrame.Buffer -> thread.skipFrames(frame.dataIndex)
            else -> Unit
        }
    }

    private fun releasePending(thread: VideoDecoderThread) {
        val pending: List<FrameCommand> =
            handler.takeMessages(thread) + handler.takeCommands(thread)
        pending.forEach { message ->
            // A clip end held back behind its last frames still frees and renews the slot
            if (message.data is DecodedFrame.EndOfStream) handleInactiveFrame(thread, message.data) else releaseFrame(message.data, thread)
        }
    }

    private fun stopThread(thread: VideoDecoderThread) {
        releasePending(thread)
        thread.stopDecoding()
    }

    private fun dispatchFrame(thread: VideoDecoderThread, frame: DecodedFrame) {
        // Frames from any slot other than activeIndex take the inactive path.
        if (decoderThreads.indexOf(thread) == activeIndex) {
            scheduleFrame(thread, frame)
        } else {
            handleInactiveFrame(thread, frame)
        }
    }

    // Thread management

    private fun updateRanges(list: List<VideoRecordRange>): Boolean {
        val prevActive = decoderThreads.getOrNull(activeIndex)
        val mediaIds = list.map { it.mediaId }.toSet()
        val grouped = decoderThreads.groupBy { it.videoRange.mediaId }
        // Threads whose mediaId is no longer listed are stopped before slots are rebuilt.
        grouped
            .filterKeys { it !in mediaIds }
            .forEach { (_, threads) ->
                threads.forEach { stopThread(it) }
            }
        val orderedGroups = list.map { range ->
            range to (grouped[range.mediaId] ?: emptyList())
        }
        val reused = orderedGroups.map { (range, threads) ->
            if (orderedGroups.size > 1) {
                threads.drop(1).forEach { stopThread(it) } // trim excess
                range to listOfNotNull(threads.firstOrNull()) // keep at most one
            } else {
                range to threads
            }
        }.flatMap { (range, threads) ->
            if (threads.isEmpty()) {
                listOf(newDecoderThread(range, byteBufferOutput = false))
            } else {
                for (it in threads) it.updateRange(range)
                threads
            }
        }
        // A single range gets an extra decoder, so its loop alternates between two slots; each of
        // several ranges keeps its own slot.
        val withGhost = reused.singleOrNull()?.let { listOf(it, newDecoderThread(it.videoRange, false)) } ?: reused
        decoderThreads.clear()
        decoderThreads.addAll(withGhost)
        // Returns true when there was no active thread before, or a different thread now sits at
        // activeIndex. The caller then restarts from clip 0.
        return prevActive == null || decoderThreads.getOrNull(activeIndex) != prevActive
    }

    private fun startNearbyThreads() {
        // This starts the active slot and the next two, wrapping around. With 4 slots and
        // activeIndex 3, it starts 3, 0 and 1.
        repeat(3) { offset ->
            decoderThreads.getOrNull((activeIndex + offset) % decoderThreads.size)?.let { thread ->
                if (!thread.isAlive) {
                    thread.start()
                }
            }
        }
    }

    private fun advanceSlot() {
        val currentIndex = currentIndex
        // Looping wraps both indices. Otherwise they clamp, so on the last clip nextIndex equals
        // currentIndex.
        val (nextIndex, nextRecord) = if (loop) {
            ((currentIndex + 1) % videoRanges.size) to (activeIndex + 1) % decoderThreads.size
        } else {
            (currentIndex + 1).coerceAtMost(videoRanges.lastIndex) to (activeIndex + 1).coerceAtMost(decoderThreads.lastIndex)
        }
        activeIndex = nextRecord
        clipBaseUs = NO_BASE
        // Reaching the last clip without looping stops playback instead of switching.
        if (currentIndex == nextIndex && !loop) {
            playing = false
            return
        }
        // Wrapping back to the first clip restarts the timer.
        if (nextIndex == 0) sync.start()
        sync.setState(PlayerState.LOADING)
        startNearbyThreads()
        scheduleParked(decoderThreads[activeIndex])
    }

    /** The slot's frames parked aside (decoded ahead, or while paused) are timed from the first one, as it decodes on. */
    private fun scheduleParked(thread: VideoDecoderThread) {
        val parked = handler.takeCommands(thread)
        if (parked.any()) clipBaseUs = NO_BASE
        parked.forEach { scheduleFrame(thread, it.data) }
    }

    private fun onPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Calculate pause offset: time since pause started
            val pauseOffset = if (pauseStartUs != 0L && syncTimeUs != 0L) {
                UptimeClock.instance.now() - pauseStartUs
            } else {
                0L
            }
            pauseStartUs = 0L
            syncTimeUs += pauseOffset
            // Without a decoder slot there is nothing to start; setting the ranges starts them.
            val thread = decoderThreads.getOrNull(activeIndex) ?: return
            scheduleParked(thread)
            sync.setState(PlayerState.LOADING)
            startNearbyThreads()
        } else {
            pauseStartUs = UptimeClock.instance.now()
            sync.setState(PlayerState.IDLE)
        }
    }

    private fun releaseResources(thread: VideoDecoderThread) {
        // A null result means there is nothing to free.
        val rendererResources = thread.dispose() ?: return
        val lastCommand = this.lastCommand
        val commandWasUsed = when (lastCommand) {
            is RenderCommand.TextureCommand -> rendererResources.texture == lastCommand.texName
            is RenderCommand.FrameCommand -> yuvTextures[thread].contentEquals(lastCommand.textures)
            null -> false
        }
        // Clears the listener when the texture being deleted is the one it last received.
        if (commandWasUsed) {
            frameListener.onRenderCommand(null)
        }
        yuvTextures[thread]?.let { deleteYuvTextures(it) }
        yuvTextures.remove(thread)
        rendererResources.surface.release()
        rendererResources.surfaceTexture.release()
        GlUtils.deleteTextures(rendererResources.texture)
    }

    private fun isByteBufferOutput(thread: VideoDecoderThread) = !thread.callback.isSurfaceOutput()

    private fun configureParams(params: DecodeParams, range: VideoRecordRange) {
        params.setUserRotation(range.rotation.angle)
        params.setViewSize(drawSize)
        params.region = range.drawParams
    }

    private fun deleteYuvTextures(textures: IntArray) {
        GLES30.glDeleteTextures(textures.size, textures, 0)
        GlUtils.logGlError("Clear YUV Textures")
    }

    private fun allocateYuvTextures(textures: IntArray, params: DecodeParams) {
        GlUtils.createTextures(textures)
        YuvTextureUploader.allocateTextures(params, textures)
    }

    /**
     * All sentinels are negative, which keeps them apart from accepted timestamps; those are never
     * below the range start.
     */
    private companion object {
        // Sentinel values for frame timestamp validation
        const val DURATION_EXCEEDED = -2L // Frame timestamp exceeds video duration
        const val INVALID_FRAME = -1L // Frame is duplicated before seek or otherwise invalid
        const val ERROR_FRAME_SENTINEL = -4L // Decoder error frame
        const val EOS_SENTINEL = -3L // End of stream frame
        // No frame has fixed clipBaseUs yet; 0 can't mark that, as a clip's first frame is at 0.
        const val NO_BASE = -1L
    }
}
