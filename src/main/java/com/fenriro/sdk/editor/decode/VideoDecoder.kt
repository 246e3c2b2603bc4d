package com.fenriro.sdk.editor.decode

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.Log
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.decode.DecodedFrame
import com.fenriro.sdk.decode.ExportCounter
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.ve.media.CallbackRenderTarget
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.PlaybackController
import com.fenriro.sdk.ve.media.RenderTarget
import com.fenriro.sdk.ve.media.SurfaceRenderTarget
import com.fenriro.sdk.ve.media.VideoSource
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.ceil

/**
 * Video decoder thread
 *
 * @param context Context used to create the video source
 * @param surfaceLockFactory Factory for creating surface locks
 * @param drawSize Size of draw region
 * @param callback Frame callback
 */
@Suppress("ConvertLambdaToReference")
internal class VideoDecoder(
    private val context: Context,
    videoDecoderFactory: MediaSourceFactory,
    private val surfaceLockFactory: () -> SurfaceRenderTarget.SurfaceLock,
    drawSize: Size,
    videoRange: VideoRecordRange,
    val callback: Callback
) : Thread("VideoDecoderThread") {
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    var videoRange: VideoRecordRange = videoRange
        private set

    /**
     * This is written by stopDecoding(), dispose paths and run(), and read on frame callback
     * threads.
     */
    @Volatile
    private var stopRequested = false

    private val threadId: Int = ExportCounter.getCounter().incrementAndGet()

    private val decoder: VideoSource
    private lateinit var decodeParams: DecodeParams
    private var currentResources: ResourcesToClear? = null

    /**
     * Resources created for the surface output, returned by [dispose] to be cleared by the caller
     */
    data class ResourcesToClear(
        val texture: Int,
        val surfaceTexture: SurfaceTexture,
        val surfaceLock: SurfaceRenderTarget.SurfaceLock,
        val surface: Surface
    )

    /**
     * Returns null when the output is a byte buffer. With a surface, the caller must release the
     * returned texture, SurfaceTexture and Surface.
     */
    fun dispose(): ResourcesToClear? {
        lock.withLock {
            Log.d(TAG, "Dispose")
            val resources = currentResources

            // Stop listening to frames and release the surface lock
            currentResources = null
            // The listener is removed before the lock is released so no frame is delivered after
            // disposal.
            resources?.also {
                it.surfaceTexture.setOnFrameAvailableListener(null)
                it.surfaceLock.unlock()
            }

            decoder.clear()

            // Wake up the decoding thread awaiting disposal
            condition.signalAll()

            return resources
        }
    }

    fun skipFrames(frames: Int) {
        decoder.seekToFrame(frames)
    }

    /**
     * Seeks to an absolute position in the video source
     */
    fun seekTo(
        position: Long,
        mode: PlaybackController.SeekMode = PlaybackController.SeekMode.PREVIOUS_SYNC
    ) {
        decoder.seekTo(position, mode)
    }

    fun updateRange(newRange: VideoRecordRange) {
        // A range for a different media or uri is ignored; the source stays bound to the uri it
        // was created with.
        if (videoRange.mediaId == newRange.mediaId && videoRange.sourceUri == newRange.sourceUri) {
            videoRange = newRange

            // decodeParams exists only after the source calls applyDecodeParams; before that, only
            // videoRange changes.
            if (::decodeParams.isInitialized) {
                decodeParams.setUserRotation(videoRange.rotation.angle)
                decodeParams.region = videoRange.drawParams
            }
        }
    }

    /**
     * Stop decoding
     */
    fun stopDecoding() {
        Log.d(TAG, "Stop requested")
        // This is set before decoder.pause() so frames still in flight during the stop are dropped
        // by the outputs.
        stopRequested = true
        // Stop current decoding operation
        decoder.pause()
    }

    private fun chooseOutput(): RenderTarget {
        return if (callback.isSurfaceOutput()) {
            createSurfaceOutput()
        } else {
            createByteBufferOutput()
        }
    }

    /**
     * @return ByteBuffer output callback
     */
    private fun createByteBufferOutput(): CallbackRenderTarget {
        return CallbackRenderTarget(object : CallbackRenderTarget.FrameCallback {
            override fun onFrame(
                params: DecodeParams,
                index: Int,
                data: ByteBuffer,
                timestamp: Long, flags: Int
            ) {
                // Once a stop is requested, frames are dropped instead of reaching the callback.
                if (stopRequested) {
                    decoder.seekToFrame(index)
                } else {
                    val frame = DecodedFrame.Buffer(params, index, data, timestamp, flags)
                    callback.onFrame(this@VideoDecoder, frame)
                }
            }
        })
    }

    /**
     * @return Output surface render target
     */
    private fun createSurfaceOutput(): SurfaceRenderTarget {
        // Create GL texture
        val textureId = GlUtils.createExternalTexture()

        // Create surface texture wrapping GL texture
        val surfaceTexture = SurfaceTexture(textureId)

        val surfaceLock = surfaceLockFactory()

        // Create holder for timestamp for the current frame
        val timestampRetriever = SurfaceRenderTarget.TimestampHolder()

        // Attach frame reader
        surfaceTexture.setOnFrameAvailableListener {
            if (stopRequested) {
                // The frame is not handed to the callback, so the lock it would have carried is
                // released here instead.
                surfaceLock.unlock()
            } else {
                val timestamp = timestampRetriever.timestamp
                val frame = DecodedFrame.Texture(
                    textureId,
                    it,
                    surfaceLock,
                    timestamp,
                    decodeParams
                )
                callback.onFrame(this@VideoDecoder, frame)
            }
        }
        val surface = Surface(surfaceTexture)
        // These are kept so dispose() can detach them and hand them back.
        currentResources = ResourcesToClear(
            textureId,
            surfaceTexture,
            surfaceLock,
            surface
        )
        return SurfaceRenderTarget(surface, surfaceLock, timestampRetriever)
    }

    /**
     * Identity rests on threadId from a shared counter, so each instance equals only itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val otherDecoder = other as VideoDecoder
        return threadId == otherDecoder.threadId
    }

    override fun hashCode(): Int {
        return threadId.hashCode()
    }

    override fun run() {
        // The lock is held for the whole decode and released only inside condition.await(), so
        // dispose() blocks until play() has returned and this thread is parked.
        lock.withLock {
            try {
                Log.d(TAG, "Start decoding")
                // Decode till the end; a failed decode is an error frame, on which the export
                // retries through its decode fallback.
                check(decoder.play() != PlaybackController.PlayState.FAILED) { "Decoding failed" }
                Log.d(TAG, "Finish decoding")

                // Mark as stopped
                stopRequested = true

                // Notify about end
                callback.onFrame(this, DecodedFrame.EndOfStream)
            } catch (e: Exception) {
                Log.e(TAG, "Error", e)
                callback.onFrame(this, DecodedFrame.Error(e))
            }

            // Await resources cleared
            condition.await()
        }
    }

    /**
     * @return Duration of one frame in microseconds
     */
    fun getFrameDurationMicros(): Long {
        // A zero frameCount falls back to 30. At 30, ceil(1_000_000 / 30.0) gives 33334 µs,
        // rounded up so 30 frames span at least one second.
        val frameRate: Int = decoder.frameCount.takeIf { it != 0 } ?: 30
        return ceil(TimeUnit.SECONDS.toMicros(1) / frameRate.toDouble()).toLong()
    }

    interface Callback {
        fun onOutputSelected(selectedOutput: RenderTarget) {}
        fun isSurfaceOutput(): Boolean
        fun onFrame(decoder: VideoDecoder, frame: DecodedFrame)
    }

    override fun toString(): String {
        return "DecoderThread(id=$threadId)"
    }

    init {
        val decoderListener = DecoderConfigListener(videoRange, drawSize)
        // This must run before the source is created: the source renders into this target, and
        // surface output fills currentResources here.
        val outputTarget = chooseOutput()
        callback.onOutputSelected(outputTarget)

        // Decoder
        Log.d(TAG, "Select output: $outputTarget")
        decoder = videoDecoderFactory.createSource(
            context,
            videoRange.sourceUri,
            outputTarget,
            decoderListener
        )
        // Range times are in milliseconds; seekTo takes microseconds.
        decoder.seekTo(TimeUnits.millisToMicros(videoRange.playFromMs))
    }

    inner class DecoderConfigListener(
        private val range: VideoRecordRange,
        private val drawSize: Size
    ) : VideoSource.FormatProvider {
        override fun getFormatDrawParams(): VideoSource.FormatProvider.FormatDrawParams {
            return VideoSource.FormatProvider.FormatDrawParams(range.drawParams, drawSize)
        }

        override fun applyDecodeParams(params: DecodeParams) {
            decodeParams = params
            decodeParams.setUserRotation(range.rotation.angle)
            decodeParams.region = range.drawParams
        }
    }

    companion object {
        private const val TAG = "VideoDecoderThread"
    }
}
