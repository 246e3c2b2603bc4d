/*
 * Turns a list of video time ranges into per-video thumbnail layout metadata, keeps one bitmap
 * buffer per video uuid, and hands generation to a list of ThumbsGenerator instances whose results
 * come back through thumbCallback. Metadata, updated buffers and errors all go out through the
 * ThumbsObserver. requestThumbs must run first: until it sets meta, collectThumbs and
 * collectFullRange return without doing anything, and onExit clears meta again. stopCollection,
 * interrupt and onExit stop or tear down the generators.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Log
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.extensions.intersect
import com.fenriro.sdk.core.thread.BaseWorkThread
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * Non thread-safe thumbnail collector, using single thread for all calls and callbacks.
 */
class ThumbCollector constructor(
    private val context: Context,
    private val resultSender: ThumbsObserver
) : BaseWorkThread<ThumbsHandler>("ThumbCollectorThread") {
    /**
     * Layout of thumbnails over all requested videos; durationScreenScaleMicroSec is the time span
     * that numPerScreen thumbnails cover.
     */
    data class ResultVideoThumbsMeta(
        val totalDurationMicroSec: Long,
        val totalThumbsCount: Int,
        val videoRangesThumbsMeta: List<SingleVideoRangeThumbsMeta>,
        val durationScreenScaleMicroSec: Long,
    ) {
        /**
         * lastThumbRemainderPart is the fraction of the last thumb that the video actually covers,
         * in (0, 1].
         */
        data class SingleVideoRangeThumbsMeta(
            val uuid: ParcelUuid,
            val startOnSourceMicroSec: Long,
            val durationMicroSec: Long,
            val thumbsCount: Int,
            val rotation: Rotation,
            val lastThumbRemainderPart: Double
        )
    }

    /**
     * Compared against incoming params in isNewParams.
     */
    @Volatile
    private var lastParams: ThumbRequestParams? = null

    /**
     * Set by stopCollection and cleared by collectThumbs; a true value ends the generator scan in
     * collectThumbs early.
     */
    @Volatile
    private var stopped = false

    private var meta: ResultVideoThumbsMeta? = null
    /**
     * While true, stopCollection does nothing.
     */
    private var collectingFirstFrames = false

    // Map instead of multimap because of indexed access needed:
    private var thumbsByUuid = LinkedHashMap<ParcelUuid, MutableList<Bitmap?>>()
    /**
     * Index ranges from the last collectThumbs call; an identical repeat request is skipped, and
     * clearing this list forces the next call to run.
     */
    private var collectedIndices: List<IntRange> = emptyList()

    /**
     * Generators report each finished thumb here; it is stored by index and the whole buffer map
     * is resent.
     */
    private val thumbCallback = object : ThumbCallback {
        override fun onThumbReady(uuid: ParcelUuid, index: Int, image: Bitmap?) {
            Log.d(NAME, "handleThumbnailResult $uuid $index")
            storeThumbnail(uuid, index, image)
        }
    }

    private var collectors = emptyList<ThumbsGenerator>()

    /**
     * Maps millisecond ranges to thumb indices, paired by position with the videos; a count
     * mismatch yields an empty list. Example: duration 10000 ms and 5 thumbs give 2000 ms per
     * thumb, so range 3000..9500 becomes 1..4, and 0..10000 becomes 0..min(5, 4) = 0..4.
     */
    private fun toThumbIndices(
        meta: ResultVideoThumbsMeta,
        ranges: List<LongRange>,
    ): List<IntRange> {
        val videoRanges = meta.videoRangesThumbsMeta
        if (videoRanges.size != ranges.size) {
            return emptyList()
        }

        return videoRanges.zip(ranges) { v, r ->
            val duration = TimeUnit.MICROSECONDS.toMillis(v.durationMicroSec)
            // Clipping to the video's own length keeps indices within 0 until thumbsCount. A range that
            // lies wholly outside the video maps to IntRange.EMPTY.
            val intersection = (r intersect (0..duration))
            if (intersection == null || intersection.isEmpty()) {
                IntRange.EMPTY
            } else {
                val timePerThumb: Double = duration / v.thumbsCount.toDouble()
                IntRange(
                    start = floor(intersection.first / timePerThumb).toInt(),
                    endInclusive = min(floor(intersection.last / timePerThumb).toInt(), v.thumbsCount - 1)
                )
            }
        }
    }

    /**
     * Order matters: the new meta replaces the old one, buffers are rebuilt, and collected indices
     * are cleared so the next collectThumbs is not skipped. The observer gets the meta before any
     * generation starts, and generators are created only once.
     */
    fun requestThumbs(params: ThumbRequestParams) {
        lastParams = params

        val newMeta = buildMeta(params)
        meta = newMeta

        resetThumbBuffers(newMeta)
        collectedIndices = emptyList()

        resultSender.onResult(newMeta)
        Log.d(NAME, "meta: $newMeta")

        if (collectors.isEmpty()) {
            collectors = createCollectors()
        }

        // Both lists have the same length, because the meta list is built from videoRequestParams
        // in the same order.
        val videoParamsWithMeta = params.videoRequestParams.zip(newMeta.videoRangesThumbsMeta) { p, r ->
            ThumbSingleVideoParams(meta = r, requestParams = p)
        }

        collectors.forEach { it.generate(params.config, videoParamsWithMeta) }
    }

    /**
     *  Request thumbnail collecting
     *  @param  ranges  Ranges in millis associated with the videos list in request parameters
     */
    fun collectThumbs(ranges: List<LongRange>) {
        // Clears an earlier stop, so it cannot abort this scan.
        stopped = false
        collectingFirstFrames = false
        val meta = this.meta ?: return

        val thumbIndices = toThumbIndices(meta, ranges)
        if (collectedIndices == thumbIndices) {
            return
        } else {
            collectedIndices = thumbIndices
        }
        Log.d(NAME, "Collect indices $thumbIndices")

        // The scan ends at the first generator whose isSupported returns true, or when collection
        // is stopped or the thread is interrupted. An error is reported only when every generator
        // was tried and none returned true.
        val failed = collectors.takeWhile { !stopped && !isInterrupted && !it.isSupported(thumbIndices) }
        if (failed.size == collectors.size) {
            resultSender.onError(IOException("Cannot collect part of thumbs"))
        }
        Log.d(NAME, "Collected, failed: ${failed.size}")
    }

    fun isNewParams(params: ThumbRequestParams): Boolean {
        return params != lastParams
    }

    /**
     * Stops generators and drops the observer's pending messages before the thread itself is
     * interrupted.
     */
    override fun interrupt() {
        stopCollection()
        resultSender.dispose()
        super.interrupt()
    }

    override fun createHandler(): ThumbsHandler {
        return ThumbsHandler(this)
    }

    /**
     * Clearing meta makes later collect calls return early until requestThumbs runs again.
     */
    override fun onExit() {
        Log.d(NAME, "postRunClear")
        collectors.forEach {
            it.destroy()
        }
        collectors = emptyList<ThumbsGenerator>()
        meta = null
    }

    /**
     * Example: maxTotalDurationMs 10000, numPerScreen 5, with one video 0..4500 ms. If
     * fillEntireScreen is true, the scale is min(4.5 s, 10 s) = 4,500,000 µs, so 900,000 µs per
     * thumb gives 5 thumbs with remainder 1.0. If it is false, the scale is 10 s, so 2,000,000 µs
     * per thumb gives 2.25, which becomes 3 thumbs with remainder 0.25.
     */
    private fun buildMeta(params: ThumbRequestParams): ResultVideoThumbsMeta {
        val config = params.config
        val totalDurationMicroSec =
            params.videoRequestParams.sumOf { TimeUnit.MILLISECONDS.toMicros(it.videoTimeRangeMs.last - it.videoTimeRangeMs.first) }

        val contentDurationMicroSec = TimeUnit.MILLISECONDS.toMicros(config.maxTotalDurationMs)
        val durationScreenScaleMicroSec: Long = if (config.fillEntireScreen) {
            min(totalDurationMicroSec, contentDurationMicroSec)
        } else {
            contentDurationMicroSec
        }
        val microSecPerThumb: Double = durationScreenScaleMicroSec / config.numPerScreen

        val meta = mutableListOf<ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta>()

        for (vCfg in params.videoRequestParams) {
            val durationMicroSec = TimeUnit.MILLISECONDS.toMicros(vCfg.videoTimeRangeMs.last - vCfg.videoTimeRangeMs.first)
            val durationMicroSecFromStart = TimeUnit.MILLISECONDS.toMicros(vCfg.videoTimeRangeMs.first)
            val thumbsCount: Double = durationMicroSec / microSecPerThumb
            // A whole thumb count leaves remainder 0, which is stored as 1.0 so that the last
            // thumb counts as full.
            val endRemainder = thumbsCount % 1
            val thumbsCountCeil: Int = ceil(thumbsCount).toInt()

            meta += ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta(
                uuid = vCfg.uuid,
                startOnSourceMicroSec = durationMicroSecFromStart,
                durationMicroSec = durationMicroSec,
                thumbsCount = thumbsCountCeil,
                lastThumbRemainderPart = if (endRemainder == 0.0) 1.0 else endRemainder,
                rotation = vCfg.rotation
            )
        }

        val totalThumbsCount = meta.sumOf { it.thumbsCount }

        return ResultVideoThumbsMeta(
            totalDurationMicroSec = totalDurationMicroSec,
            videoRangesThumbsMeta = meta,
            totalThumbsCount = totalThumbsCount,
            durationScreenScaleMicroSec = durationScreenScaleMicroSec
        )
    }

    private fun createCollectors() = listOf(
        FFmpegThumbCollector(
            context,
            thumbCallback
        )
    )

    /**
     * getValue throws if the uuid is not in the current buffers, and the index must be below that
     * video's thumbsCount. The live map itself is passed to the observer on every update.
     */
    private fun storeThumbnail(uuid: ParcelUuid, index: Int, image: Bitmap?) {
        if (isInterrupted) return // stop collection if worker thread interrupted
        // A null thumb at a later index still overwrites that slot.
        val buffer = thumbsByUuid.getValue(uuid)
        // A missing first thumb is not stored
        if (index != 0 || image != null) {
            buffer[index] = image
        }

        resultSender.onSuccess(thumbsByUuid)
    }

    /**
     * Rebuilds the buffers in meta order, sized to the new thumbsCount. For a uuid that is kept,
     * bitmaps at the same index are reused; uuids no longer present are dropped and new slots
     * start as null.
     */
    private fun resetThumbBuffers(
        meta: ResultVideoThumbsMeta
    ) {
        thumbsByUuid = meta.videoRangesThumbsMeta.map {
            val thumbs = thumbsByUuid[it.uuid]
            it.uuid to MutableList<Bitmap?>(it.thumbsCount) { i ->
                thumbs?.getOrNull(i)
            }
        }.toMap(LinkedHashMap())
    }

    /**
     * Collect thumbs for full video range
     */
    fun collectFullRange() {
        val meta = this.meta ?: return
        val ranges = meta.videoRangesThumbsMeta.map {
            (0..it.durationMicroSec)
        }
        collectThumbs(ranges)
    }

    /**
     * Collect first thumbnails of all videos.
     */
    fun collectFirstFrames() {
        Log.d(NAME, "Collect first frames")
        collectingFirstFrames = true
        // Scans until the first generator whose isActive returns true; if none returns true, an
        // error is reported.
        val res = collectors.takeWhile { !isInterrupted && !it.isActive() }

        val failed = res.size
        if (failed == collectors.size) {
            resultSender.onError(IOException("Cannot collect part of thumbs"))
        }
        collectingFirstFrames = false
        Log.d(NAME, "First frames collected, failed: $failed")
    }

    /**
     * Stop current thumbnails collection if already started
     */
    fun stopCollection() {
        // Requests made during collectFirstFrames are ignored.
        if (collectingFirstFrames) return
        Log.d(NAME, "stopCollection")
        stopped = true
        // Cleared so that collecting the same ranges after a stop is not skipped as a duplicate.
        collectedIndices = emptyList()
        collectors.forEach { it.stop() }
    }

    private companion object {
        private const val NAME = "ThumbCollectorThread"

        /**
         * Loads the native library when the class's companion is first initialized.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
