/*
 * Exports the edit by turning the video ranges and speed effects in ExportParams into per-frame
 * speed and timestamp tables. It then sets up an EGL context and effects drawer on the calling
 * thread, builds the audio clip lists and a FrameEncoder, and runs one VideoExportTask or
 * PictureExportTask per range in order. export() holds a ReentrantLock for the whole run and frees
 * it in endRun(), so awaitIdle() blocks until the run ends. cancel() may run on another thread: it
 * sets a flag that export() checks between phases and stops the step in progress. Errors from the
 * main phase are held until the encoder, drawer and GL objects are released, then rethrown.
 */
package com.fenriro.sdk.export2

import android.content.Context
import android.media.MediaFormat
import android.opengl.GLES20.GL_BLEND
import android.opengl.GLES20.GL_CULL_FACE
import android.opengl.GLES20.GL_DEPTH_TEST
import android.opengl.GLES20.glClearColor
import android.opengl.GLES20.glDisable
import android.opengl.GLES20.glViewport
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.SparseArray
import android.util.SparseLongArray
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.decode.AudioStartPosExtractor
import com.fenriro.sdk.decode.SlideshowMaker
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.calculateSpeedDuration
import com.fenriro.sdk.effect.index.FrameTimeUtils
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.export.ExportParams
import com.fenriro.sdk.export.error.ExportException
import com.fenriro.sdk.export.error.ExportStoppedException
import com.fenriro.sdk.ve.media.MediaSourceFactory
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * export() calls from different threads run one after another, because each holds lock until
 * endRun().
 */
class ExportTask2 {

    @Volatile
    private var currentStep: BaseExportTask? = null

    /**
     * Set by cancel() and read at checkpoints in export(); only endRun() clears it, so a cancel()
     * made while no export runs stops the next export at its first check.
     */
    @Volatile
    private var cancelled: Boolean = false

    private val lock = ReentrantLock()
    /**
     * Signalled by endRun() while the lock is still held, as Condition.signalAll requires.
     */
    private val idleCondition = lock.newCondition()

    /**
     * Messages are written only when params.debugEnabled is set.
     */
    object ExportLogger {
        private const val TAG = "ExportTask"

        @JvmStatic
        fun log(params: ExportParams, msg: String) {
            if (params.debugEnabled) {
                Log.d(TAG, msg)
            }
        }

        @JvmStatic
        fun logTimed(params: ExportParams, msg: String, startNanos: Long, endNanos: Long = SystemClock.elapsedRealtimeNanos()) {
            if (params.debugEnabled) {
                val time = TimeUnits.formatMillis(endNanos - startNanos)
                Log.d(TAG, "$msg. Time = $time ms")
            }
        }
    }

    companion object {
        /**
         * Create data container for store information about frame durations for speed processing
         */
        private fun initSpeedData(
            ranges: List<VideoRecordRange>,
            speedData: SparseArray<FloatArray>,
            timesData: SparseArray<LongArray>
        ): Int {
            // Example: two ranges with playDuration 3 and 2 give speed arrays [1,1,1] and [1,1],
            // zeroed time arrays of the same sizes, and a return value of 5.
            var totalDuration = 0

            for (index in ranges.indices) {
                // One array slot per unit of playDuration, so a per-frame speed can be stored for
                // each.
                val duration = ranges[index].playDuration.toInt()
                totalDuration += duration

                speedData.put(index, FloatArray(duration).apply {
                    fill(1f)
                })

                timesData.put(index, LongArray(duration))
            }

            return totalDuration
        }

        private fun createClips(
            context: Context,
            params: ExportParams,
            ranges: List<VideoRecordRange>,
            durationMap: SparseLongArray
        ): MutableList<ExportAudioSource> {
            val duration = MediaDuration(false)
            var videoStartTime = 0L
            var durationSoFar = 0L
            // The accumulator is the result list itself; acc.apply returns it unchanged after the
            // running offsets advance.
            return ranges.foldIndexed(mutableListOf<ExportAudioSource>()) { index, acc, range ->
                val rangeDuration = TimeUnits.nanosToMillisInt(durationMap[index])
                runCatching {
                    val audioStartTime = AudioStartPosExtractor.getStartPositionUs(context, range.sourceUri)
                    // Microseconds are rounded up to whole milliseconds, e.g. 1500 us becomes 2
                    // ms.
                    val audioStartTimeMs = ceil(audioStartTime.toDouble().div(1000L)).toLong()
                    // Audio that starts later than playFromMs moves the clip start forward; e.g.
                    // playFromMs 100 with audio at 250 ms gives 250, and durationWithOffset
                    // becomes playToMs minus 250.
                    val timelineStartTime = max(range.playFromMs, audioStartTimeMs)
                    val durationWithOffset = range.playToMs - timelineStartTime
                    val clipDuration = min(durationWithOffset, duration.getDurationMillis(context, range.sourceUri))

                    // The skipped source lead-in is mapped through the speed stack from this
                    // range's position, so the clip lands where the sped-up video shows it.
                    val mappedTimelineStartTime = calculateSpeedDuration(
                        params.effects.getSpeedStack(),
                        timelineStartTime - range.playFromMs,
                        videoStartTime
                    )

                    ExportAudioSource(
                        uuid = range.mediaId,
                        sourceUri = range.sourceUri,
                        startOnSourceMs = timelineStartTime,
                        effectDurationMs = rangeDuration.toLong(),
                        startOnTimelineMs = durationSoFar + mappedTimelineStartTime,
                        normalSpeedEffectDurationMs = clipDuration,
                        volume = params.volumeVideo
                    )
                }.onSuccess {
                    acc.add(it)
                }
                // Offsets advance even when the range threw, so a range without usable audio keeps
                // later clips at their right timeline positions.
                acc.apply {
                    durationSoFar += rangeDuration
                    videoStartTime += range.playDuration
                }
            }
        }

        private fun createEffectClips(
            params: ExportParams,
            index: ItemIndex
        ): List<ExportAudioSource> {
            // Total timeline length after speed effects, used to cut music that would run past the
            // end.
            val timelineDuration = calculateSpeedDuration(
                speedEffects = params.effects.getSpeedStack(),
                timeRange = index.totalCount.toLong()
            )

            return params.musicEffects.map {
                val start = calculateSpeedDuration(
                    speedEffects = params.effects.getSpeedStack(),
                    timeRange = it.startTime
                )

                // Example: timeline 10000, start 8000, offset 5000 gives min(10000, 13000) - 8000
                // = 2000.
                val rangeDuration = min(
                    timelineDuration,
                    start + it.offset
                ) - start

                ExportAudioSource(
                    uuid = it.uuid,
                    sourceUri = it.uri,
                    startOnSourceMs = it.duration,
                    effectDurationMs = rangeDuration,
                    startOnTimelineMs = start,
                    normalSpeedEffectDurationMs = rangeDuration,
                    volume = it.speed
                )
            }
        }

        private fun applySpeedEffects(speedEffects: List<SpeedEffect>, speedData: SparseArray<FloatArray>) {
            for (speedEffect in speedEffects) {
                var startIndex = speedEffect.startWindow
                // endWindow is clamped to the last range, so an effect reaching past the ranges
                // ends at the last one.
                val endIndex = speedEffect.endWindow.coerceAtMost(speedData.size() - 1)
                val startOffset = speedEffect.startTime
                val endOffset = speedEffect.endTime

                // Within one range, slots startOffset up to endOffset (or the array end) get the
                // speed.
                if (startIndex == endIndex) {
                    val videoSpeedData = speedData[startIndex]
                    val count = videoSpeedData.size.coerceAtMost(endOffset)
                    for (offset in startOffset until count) {
                        videoSpeedData[offset] = speedEffect.speed
                    }
                } else {
                    // Across ranges, the first range is set from startOffset to its end, the last
                    // from 0 to endOffset, and each range between is set whole; e.g. windows 0 to
                    // 2 with startTime 1 and endTime 1 set range 0 from slot 1, range 2 slot 0,
                    // and all of range 1.
                    val videoSpeedData1 = speedData[startIndex]
                    for (i in startOffset until videoSpeedData1.size) {
                        videoSpeedData1[i] = speedEffect.speed
                    }

                    val videoSpeedData2 = speedData[endIndex]
                    for (i in 0 until videoSpeedData2.size.coerceAtMost(endOffset)) {
                        videoSpeedData2[i] = speedEffect.speed
                    }

                    while (startIndex + 1 < endIndex) {
                        val videoSpeedData = speedData[startIndex + 1]
                        for (i in videoSpeedData.indices) {
                            videoSpeedData[i] = speedEffect.speed
                        }
                        startIndex++
                    }
                }
            }
        }

        /**
         * Each range needs at least one slot, since element 0 of its speed array is read
         * unconditionally.
         */
        private fun computeTimestamps(
            ranges: List<VideoRecordRange>,
            speedData: SparseArray<FloatArray>,
            timesData: SparseArray<LongArray>,
            durationMap: SparseLongArray
        ) {
            for (index in ranges.indices) {
                val videoTimestamps = timesData[index]
                val videoSpeedData = speedData[index]

                var speed = videoSpeedData[0]
                var currentDuration = 0L

                // timestamps[0] stays 0 and timestamps[i] is the sum of the scaled durations of
                // frames 0 to i-1, each scaled by its own speed; with speeds [1,2,1] and s(x) =
                // frameToScaledTime(1, x) this gives [0, s(1), s(1)+s(2)].
                for (i in 1 until videoTimestamps.size) {
                    currentDuration += FrameTimeUtils.frameToScaledTime(1, speed)

                    speed = videoSpeedData[i]
                    videoTimestamps[i] = currentDuration
                }

                // The range duration also counts the last frame, e.g. s(1)+s(2)+s(1) for the
                // example above, and later drives picture durations, clip offsets and audio
                // lengths.
                durationMap.append(index, currentDuration + FrameTimeUtils.frameToScaledTime(1, speed))
            }
        }

        private fun setupGlState(size: Size) {
            glDisable(GL_CULL_FACE)
            glDisable(GL_DEPTH_TEST)
            glDisable(GL_BLEND)
            glViewport(0, 0, size.width, size.height)
            // The clear colour is transparent black.
            glClearColor(0f, 0f, 0f, 0f)
            // Blending is disabled first and then set by GlUtils.enableAlphaBlending, so the final
            // blend state is the one GlUtils sets.
            GlUtils.enableAlphaBlending()
        }

        @Throws(ExportException::class)
        private fun isVideo(mimeType: String): Boolean {
            return when (MediaType.fromMimeType(mimeType)) {
                MediaType.VIDEO -> true
                MediaType.PICTURE -> false
                else -> throw ExportException("Unknown file mimetype $mimeType")
            }
        }
    }

    @Throws(ExportException::class)
    private fun processClips(
        context: Context,
        videoDecoderFactory: MediaSourceFactory,
        params: ExportParams,
        ranges: List<VideoRecordRange>,
        encoder: FrameEncoder,
        effectsDrawer: GLEffectsDrawer,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durationMap: SparseLongArray,
        isDecodedDataSaved: Boolean
    ) {
        // Sum of earlier ranges' speed-adjusted durations, giving each task the point where its
        // output begins.
        var startOffset = 0L

        for ((index, range) in ranges.withIndex()) {
            // Any mime type other than video or picture ends the export with ExportException from
            // isVideo.
            val task = if (isVideo(range.mimeType)) {
                VideoExportTask(
                    context,
                    videoDecoderFactory,
                    params,
                    index,
                    startOffset,
                    effectsDrawer,
                    encoder,
                    timesData[index],
                    speedData[index],
                    range,
                    isDecodedDataSaved
                )
            } else { // process picture
                // Opening the descriptor or building the slide can fail; any such error is
                // reported as ExportException naming the output file.
                try {
                    val source = SlideshowMaker.FileSlide(
                        context.contentResolver.openFileDescriptor(range.sourceUri, "r"),
                        params.size
                    )

                    PictureExportTask(
                        params,
                        index,
                        startOffset,
                        durationMap[index],
                        effectsDrawer,
                        encoder,
                        timesData[index],
                        speedData[index],
                        source,
                        SlideshowMaker.BalancedScaler()
                    )
                } catch (ex: Exception) {
                    throw ExportException("Error make video from picture on ${params.fileName}")
                }
            }

            // The step is published before onStart() so that cancel() from another thread can
            // reach and stop it.
            currentStep = task
            currentStep?.onStart()
            startOffset += durationMap[index]
        }
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw ExportStoppedException()
        }
    }

    /**
     * Callable from any thread while export() runs; the export ends with ExportStoppedException at
     * its next check.
     */
    fun cancel() {
        cancelled = true
        currentStep?.onStop()
        currentStep = null
    }

    @Throws(ExportException::class, IOException::class)
    fun export(
        context: Context,
        videoDecoderFactory: MediaSourceFactory,
        maskFactory: MaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        encoderFormat: MediaFormat?,
        isDecodedDataSaved: Boolean
    ) {
        // Held until endRun(), on both the early-cancel path and the normal end path.
        lock.lock()
        val exportStartTime = SystemClock.elapsedRealtimeNanos()
        ExportLogger.log(params, " ======= EXPORT STARTS ======= ")

        val index = ItemIndex().apply {
            // init input video range durations
            setDurations(params.videoRangeList.data)
        }
        val ranges = params.videoRangeList.data

        val speedData = SparseArray<FloatArray>()
        val timesData = SparseArray<LongArray>()
        val durationMap = SparseLongArray()
        // The returned total is not needed here; only the filled arrays are.
        initSpeedData(ranges, speedData, timesData)

        var start = SystemClock.elapsedRealtimeNanos()
        applySpeedEffects(params.effects.getSpeedStack(), speedData)
        // Speeds must be final before timestamps are computed, since each timestamp uses the speed
        // of the frames before it.
        computeTimestamps(ranges, speedData, timesData, durationMap)
        ExportLogger.logTimed(params, "Preparing speed data", start)

        if (cancelled) {
            endRun()
            throw ExportStoppedException()
        }
        start = SystemClock.elapsedRealtimeNanos()
        val egl = EglCore(null, 2)
        // Making this surface current gives the EGL context a target on this thread so the GL
        // calls below work; drawing size comes from the viewport set in setupGlState.
        val flinger = OffscreenSurface(egl, 64, 64).apply {
            makeCurrent()
        }
        setupGlState(params.size)
        GlUtils.checkGlError("Prepare GL in Export Thread")

        // The export draws every effect in full, the board's pictures (types 2 and 7) among them.
        val effectsDrawer = GLEffectsDrawer.create(
            maskFactory,
            ExecutionMode.SYNCHRONOUS,
            index,
            params.effects.getVisualStack(),
            params.size.width,
            params.size.height,
            true
        )
        ExportLogger.logTimed(params, "Init GL + EffectsDrawer", start)

        var encoder: FrameEncoder? = null
        var thrown: Throwable? = null
        // Errors in this block, including cancellation and encoder failures, are caught so that
        // cleanup below always runs before they are rethrown.
        try {
            checkCancelled()
            start = SystemClock.elapsedRealtimeNanos()
            val isCustomResolution = params.resolution is OutputResolution.CustomResolution
            // Needs durationMap, which computeTimestamps filled above.
            val clips = createClips(context, params, ranges, durationMap)
            val effectClips = createEffectClips(params, index)
            val encodeData = TimeStretchEncoder(
                context,
                audioEffects = effectClips,
                videoAudios = clips,
                speedEffects = params.effects.getSpeedStack()
            )
            // The sound track is made when there is any sound: the music's or the clips' own.
            val audioSourceList = effectClips.plus(clips)
            val audioSource = if (audioSourceList.isEmpty()) {
                AudioEncodeData.empty()
            } else {
                AudioEncodeData.withExtraUri(params.extraAudioFile)
            }
            // With no ranges, maxOf throws NoSuchElementException, which is caught and rethrown
            // after cleanup.
            val format = encoderFormat
                ?: RecordingParams.videoFormat(
                    params.size,
                    params.videoRangeList.data.maxOf { it.speed },
                    isCustomResolution
                )

            encoder = FrameEncoder(resultFilePath, encodeData, audioSource, egl, format, params)
            ExportLogger.logTimed(params, "Init encoding", start)

            checkCancelled()
            ExportLogger.logTimed(params, "Preparing", exportStartTime)
            checkCancelled()

            start = SystemClock.elapsedRealtimeNanos()
            processClips(
                context,
                videoDecoderFactory,
                params,
                ranges,
                encoder,
                effectsDrawer,
                speedData,
                timesData,
                durationMap,
                isDecodedDataSaved
            )
            checkCancelled()
            ExportLogger.logTimed(params, "Processing", start)
        } catch (e: Throwable) {
            thrown = e
        }

        start = SystemClock.elapsedRealtimeNanos()
        // encoder is null if the failure came before FrameEncoder was built.
        encoder?.release()
        effectsDrawer.release()
        egl.release()
        flinger.release()
        ExportLogger.logTimed(params, "Clearing", start)

        ExportLogger.logTimed(
            params,
            "Done for Video (${params.size}) with duration ${index.totalCount} ms",
            exportStartTime
        )
        ExportLogger.log(params, " ======= EXPORT DONE ======= ")

        // Clears the cancel flag, wakes waiters and frees the lock before any held error is
        // thrown.
        endRun()

        // The caught error is rethrown unchanged, so callers see ExportStoppedException for a
        // cancel and the original error otherwise.
        thrown?.let { throw it }
    }

    /**
     * Ends a run that holds the lock: awaitIdle callers go on, and the next export starts unstopped.
     */
    private fun endRun() {
        // Must run while the lock is held, as signalAll and unlock both require it.
        cancelled = false
        idleCondition.signalAll()
        lock.unlock()
    }

    /**
     * Returns once no export holds the lock.
     */
    fun awaitIdle() {
        // Taking the lock waits for a running export to release it.
        lock.withLock { }
    }
}
