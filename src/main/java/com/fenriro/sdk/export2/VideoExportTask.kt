/*
 * Exports one video stream. A decoder thread pushes decoded frames into a blocking queue, and
 * onStart takes them off that queue on the calling thread. Each frame is either a YUV buffer,
 * which is uploaded into three textures, or a surface texture. Frames inside the record range get
 * times shifted to start at zero and are rendered through the effects drawer. drainQueue stops the
 * decoder and releases pending frames, and both onStop and onFinished call it. Error and
 * end-of-stream frames end the loop, and the finally block disposes of the decoder's surface
 * resources.
 */
package com.fenriro.sdk.export2

import android.content.Context
import android.opengl.GLES30
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.decode.DecodedFrame
import com.fenriro.sdk.decode.DecodedFrame.Buffer as BufferFrame
import com.fenriro.sdk.decode.DecodedFrame.EndOfStream
import com.fenriro.sdk.decode.DecodedFrame.Error as ErrorFrame
import com.fenriro.sdk.decode.DecodedFrame.Texture as TextureFrame
import com.fenriro.sdk.editor.decode.VideoDecoder as VideoDecoderThread
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.export.ExportParams
import com.fenriro.sdk.export.error.EncodingException
import com.fenriro.sdk.export.error.ExportWrapperException
import com.fenriro.sdk.ve.media.CallbackRenderTarget
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.RenderTarget
import com.fenriro.sdk.ve.media.SemaphoreLock
import com.fenriro.sdk.ve.media.SurfaceRenderTarget
import com.fenriro.sdk.ve.media.YuvTextureUploader
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Video export work.
 * Works with frames buffer & texture.
 */
internal class VideoExportTask(
    context: Context,
    videoDecoderFactory: MediaSourceFactory,
    params: ExportParams,
    streamIndex: Int,
    startTimeUs: Long,
    effects: GLEffectsDrawer,
    encoding: FrameEncoder,
    timesData: LongArray,
    speedData: FloatArray,
    private val videoRange: VideoRecordRange,
    isCallbackOutput: Boolean
) : BaseExportTask(
        params,
        streamIndex,
        startTimeUs,
        effects,
        encoding,
        timesData,
        speedData
    ) {

    private val yuvTextures = IntArray(3) // YUV textures
    private lateinit var queue: BlockingQueue<DecodedFrame> // Queue to process received frames from decoder
    private lateinit var savedDecodedData: DecodedFrame // Stores currently processing decoded frame
    /**
     * Written by onFinished and read in the onStart loop when end of stream arrives; volatile
     * makes the write visible across threads.
     */
    @Volatile
    private var encodingErrorOccurred = false

    /**
     * onOutputSelected creates the queue and onFrame fills it, so the queue must exist before
     * take() or drainQueue() runs.
     */
    private val frameListener = object : VideoDecoderThread.Callback {
        override fun onFrame(
            thread: VideoDecoderThread,
            data: DecodedFrame
        ) {
            // put blocks while the queue is full, so the decoder is held to the pace of the
            // onStart loop.
            queue.put(data)
        }

        override fun isSurfaceOutput(): Boolean = !isCallbackOutput

        override fun onOutputSelected(selectedOutput: RenderTarget) {
            // Surface output gets capacity 1, so at most one frame waits on the shared surface.
            // Callback output is unbounded, so buffer frames never block the decoder.
            queue = LinkedBlockingQueue(
                when (selectedOutput) {
                    is SurfaceRenderTarget -> 1
                    is CallbackRenderTarget -> Int.MAX_VALUE
                }
            )
        }
    }

    /**
     * Frames are decoded at the export size taken from settings. The factory gives each frame its
     * own SemaphoreLock.
     */
    private val decodeThread = VideoDecoderThread(
        context,
        videoDecoderFactory,
        { SemaphoreLock() },
        Size(settings.size.width, settings.size.height),
        videoRange,
        frameListener
    )

    /**
     * Applies this configuration to texture
     */
    private fun applyDecodeParams(params: DecodeParams) {
        GlUtils.createTextures(yuvTextures) // create textures
        YuvTextureUploader.allocateTextures(params, yuvTextures) // allocate them
    }

    /**
     * Deletes YUV textures
     */
    private fun deleteYuvTextures() {
        GLES30.glDeleteTextures(yuvTextures.size, yuvTextures, 0)
        GlUtils.logGlError("Clear YUV Textures")
    }

    /**
     * Stops decoding and frees resources
     */
    private fun drainQueue() {
        // Decoding is stopped first, so no new frames arrive while the pending ones are released.
        decodeThread.stopDecoding()
        val drainFrameList = ArrayList<DecodedFrame>()
        queue.drainTo(drainFrameList)
        drainFrameList.forEach { frame ->
            when (frame) {
                is TextureFrame -> {
                    // Unlocking lets the decoder go on past a texture frame that will never be
                    // drawn.
                    frame.lock.unlock()
                }
                is BufferFrame -> {
                    // Returns the buffer index to the decoder, as onStart does after handling a
                    // buffer frame.
                    decodeThread.skipFrames(frame.dataIndex)
                }
                else -> {
                    // Error and end-of-stream frames are put back, so the onStart loop still
                    // receives them and can exit.
                    queue.put(frame)
                }
            }
        }
    }

    /**
     * Logs the average processing time per frame
     */
    private fun logProcessingTime(startTime: Long, endTime: Long) {
        ExportTask2.ExportLogger.logTimed(
            settings,
            "Processing Video File with $frameCounter frames done. " +
                    "AVG = ${TimeUnits.formatMillis(if (frameCounter > 0) (endTime - startTime) / frameCounter else 0L)} ms per frame ms per frame",
            startTime,
            endTime
        )
    }

    /**
     * Called when encoding issue occurred
     */
    override fun onFinished() {
        Log.d("ExportTask", "onEncodingErrorOccurred()")
        // The flag is checked at end of stream, where it turns a normal finish into an
        // EncodingException.
        encodingErrorOccurred = true
        drainQueue()
    }

    /**
     * Draw the current frame.
     */
    override fun drawFrame(
        drawer: GLEffectsDrawer,
        timeSec: Float,
        timeBundle: TimeBundle,
        viewport: Viewport
    ) {
        // Draws whichever frame onStart stored last. Error and end frames are never stored, so the
        // else branch draws nothing.
        when (val data = savedDecodedData) {
            is BufferFrame -> drawer.drawFromBuffer(
                timeSec, data.params, yuvTextures, data.data, timeBundle, viewport, 0, false
            )
            is TextureFrame -> drawer.drawFrame(
                timeSec, data.texName, timeBundle, viewport, data.params, 0, false
            )
            else -> {}
        }
    }

    /**
     * Processes frame data
     */
    override fun onStart() {
        // The decoder starts before the loop, so frames can reach the queue that take() waits on.
        decodeThread.start()

        try {
            val startTime = SystemClock.elapsedRealtimeNanos()
            var proceed = true
            while (proceed) {
                when (val decodedData = queue.take()) {
                    is BufferFrame -> {
                        // The IntArray starts as all zeros. Textures are therefore created and
                        // sized once, from the first buffer frame's params, and later frames reuse
                        // them.
                        if (yuvTextures.all { it == 0 }) { // first creating of textures ids
                            applyDecodeParams(decodedData.params)
                        }
                        YuvTextureUploader.uploadPlanes(decodedData.params, yuvTextures, decodedData.data)
                        val presentationTimeNs = TimeUnits.microsToNanos(decodedData.presentationTimeUs)
                        // A frame past playToMs stops decoding. With playToMs 5000, a frame at
                        // 5_000_000_001 ns triggers drainQueue, and the loop keeps taking until an
                        // end or error frame arrives.
                        if (presentationTimeNs > TimeUnits.millisToNanos(videoRange.playToMs)) {
                            drainQueue()
                        } else {
                            // Earlier frames are skipped, and output time is shifted to start at
                            // zero. With playFromMs 1000 ms, a frame at 1_040_000_000 ns renders at
                            // 40_000_000 ns.
                            if (presentationTimeNs >= TimeUnits.millisToNanos(videoRange.playFromMs)) {
                                val actualPresentationTime = presentationTimeNs - TimeUnits.millisToNanos(videoRange.playFromMs)
                                savedDecodedData = decodedData
                                renderFrame(actualPresentationTime)
                            }
                            // Also runs for frames before playFromMs, so the index of every buffer
                            // frame that is not past playToMs goes back to the decoder.
                            decodeThread.skipFrames(decodedData.dataIndex)
                        }
                    }
                    is TextureFrame -> {
                        // updateTexImage latches the frame before the unlock lets the decoder
                        // produce the next one. The surface timestamp is already in nanoseconds,
                        // so unlike buffer times it needs no conversion.
                        decodedData.surface.updateTexImage()
                        decodedData.lock.unlock()
                        val presentationTimeNs = decodedData.surface.timestamp
                        if (presentationTimeNs > TimeUnits.millisToNanos(videoRange.playToMs)) {
                            drainQueue()
                        } else {
                            if (presentationTimeNs >= TimeUnits.millisToNanos(videoRange.playFromMs)) {
                                val actualPresentationTime = presentationTimeNs - TimeUnits.millisToNanos(videoRange.playFromMs)
                                savedDecodedData = decodedData
                                renderFrame(actualPresentationTime)
                            }
                        }
                    }
                    is ErrorFrame -> {
                        // Textures are deleted before throwing, because this exit skips the
                        // end-of-stream cleanup.
                        deleteYuvTextures()
                        throw ExportWrapperException(decodedData.exception)
                    }
                    is EndOfStream -> {
                        // Textures are freed before the encoding check, so they are released even
                        // when it throws.
                        proceed = false
                        deleteYuvTextures()
                        if (encodingErrorOccurred) {
                            throw EncodingException()
                        }
                        // Processing done. Calculate the average time per frame.
                        logProcessingTime(startTime, SystemClock.elapsedRealtimeNanos())
                    }
                }
            }
        } finally {
            // Runs on every exit path, including exceptions. If dispose returns null, nothing is
            // released here.
            decodeThread.dispose()?.apply {
                surface.release()
                surfaceTexture.release()
                GlUtils.deleteTextures(texture)
            }
        }
    }

    /**
     * Called to stop
     */
    override fun onStop() {
        Log.d("ExportTask", "VideoExportWork stop()")
        // Draining stops the decoder and releases any frames still waiting in the queue.
        drainQueue()
    }
}
