/*
 * Turns export task params into per-part export jobs, runs them, and separately produces a cover
 * image URI. export splits the timeline through FrameSplitter. For each part it may apply a
 * license watermark, chooses a resolution and output size, and rescales some effect gains to that
 * size. launchExport then exports the parts one at a time on the IO dispatcher and records timing
 * and source info. exportWithResult either returns the given cover URI or extracts and saves a
 * frame at previewTimestamp, and cancel forwards to ExportTask.
 */
package com.fenriro.sdk.export2

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.PerformanceSource
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.VideoMetadataReader
import com.fenriro.sdk.core.extensions.getDisplayName
import com.fenriro.sdk.config.CoverPictureSaver
import com.fenriro.sdk.config.VideoInfo
import com.fenriro.sdk.decode.BitmapFrameExtractor
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effect.index.ItemIndex
import com.fenriro.sdk.effect.index.addWatermark
import com.fenriro.sdk.effect.anchor.AnchorPosition
import com.fenriro.sdk.effect.anchor.ResourceWatermarkProvider
import com.fenriro.sdk.effect.anchor.WatermarkEffectFactory
import com.fenriro.sdk.export.ExportParams
import com.fenriro.sdk.export.ExportResult3
import com.fenriro.sdk.export.ExportResultData
import com.fenriro.sdk.export.ExportTaskParams
import com.fenriro.sdk.export.FrameSplitter
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.media.MediaSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class ExportDataProvider(
    private val context: Context,
    private val imageSaverHelper: CoverPictureSaver,
    private val previewTimestamp: Long,
    private val exportManager: ExportTask,
    private val maskRendererFactory: MaskRendererFactory,
    private val videoDecoderFactory: MediaSourceFactory,
    private val exportParamsProvider: FrameSplitter,
    private val mediaSizeResolver: SizeResolver,
    private val hardwareClassProvider: PerformanceSource,
) : ExportRepository {

    /**
     * Both async calls below override this main dispatcher with the IO dispatcher, so the blocking
     * export and frame extraction run on IO threads.
     */
    private val scope = CoroutineScope(AppDispatchers.getMainDispatcher())

    override fun export(params: ExportTaskParams): Deferred<List<ExportResultData>> {
        // Splitting and all per-part setup run synchronously on the caller's thread; only the
        // export itself is deferred.
        val splittedParams = exportParamsProvider.splitFrames(
            params.effects,
            params.videoRanges,
            params.musicEffects,
            params.videoVolume,
        ).map { splittedParam ->
            // An expired license puts a watermark on the exported video
            val effects = if (EditorLicenseManager.isTimeBombExpired()) {
                // Effects of type 5 are dropped before the watermark is added, so the result holds
                // the watermark and no type-5 effects.
                splittedParam.effects
                    .withoutType(5)
                    .addWatermark(
                        watermarkBuilder = WatermarkEffectFactory(
                            watermarkProvider = ResourceWatermarkProvider(context)
                        ),
                        alignment = AnchorPosition.BOTTOM_RIGHT
                    )
            } else {
                splittedParam.effects
            }
            // A custom resolution is kept as is, and its size is read from the first source's
            // metadata. Presets and auto go through SizeResolver.
            val (resolution, size) = when (splittedParam.resolution) {
                is OutputResolution.CustomResolution -> {
                    // Stays 0x0 if no metadata reader can be created for the first source.
                    var getSizeBasedOnSources = Size(0, 0)

                    VideoMetadataReader.create(
                        context,
                        splittedParam.videoRangeList.data.first().sourceUri
                    )?.use { metadata ->
                        getSizeBasedOnSources = when (metadata.rotation) {
                            // A 1920x1080 stream with rotation 90 gives Size(1080, 1920), the size
                            // as displayed.
                            90, 270 -> Size(metadata.height, metadata.width)
                            else -> Size(metadata.width, metadata.height)
                        }
                    }

                    val resolution = splittedParam.resolution
                    val size = getSizeBasedOnSources

                    resolution to size
                }
                else -> {
                    // Auto takes the optimal preset for the device's performance class; any other
                    // subtype throws.
                    val resolutionPreset = when (splittedParam.resolution) {
                        is OutputResolution.ResolutionPreset -> {
                            splittedParam.resolution
                        }
                        is OutputResolution.AutoResolution -> {
                            hardwareClassProvider.performanceClass.optimalResolution
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }

                    // Resolution and size come from the same preset, and the size also follows the
                    // requested aspect.
                    mediaSizeResolver.getResolutionFor(resolutionPreset) to
                            mediaSizeResolver.getSizeForAspect(resolutionPreset, params.aspect)
                }
            }

            // Rescaling happens only when a preview resolution is given and differs from this
            // part's resolution.
            params.videoResolution?.let { previewSize ->
                if (previewSize != splittedParam.resolution) {
                    // Effect params follow the preview resolution, so they are rescaled to the export size
                    val scaledChromaEffects =
                        effects.getEffectsOfType(7)
                    val scaledZoomEffects =
                        effects.getEffectsOfType(2)
                    val scaledFaceRelightingEffects =
                        effects.getEffectsOfType(6)

                    // The factor is output width over previewSize.size. For example, width 1920
                    // and size 1080 give about 1.78. scaleEffectGains changes the render params in
                    // place.
                    scaledChromaEffects.scaleEffectGains(
                        size.width.toFloat() / previewSize.size
                    )
                    scaledZoomEffects.scaleEffectGains(
                        size.width.toFloat() / previewSize.size
                    )
                    scaledFaceRelightingEffects.scaleEffectGains(
                        size.width.toFloat() / previewSize.size
                    )

                    // Writes back the lists for types 7, 2 and 6, which hold the same effects
                    // already scaled in place.
                    effects.replaceEffectsOfType(
                        7,
                        scaledChromaEffects
                    )
                    effects.replaceEffectsOfType(2, scaledZoomEffects)
                    effects.replaceEffectsOfType(
                        6,
                        scaledFaceRelightingEffects
                    )
                }
            }

            // Only resolution, aspect, effects and size are replaced; every other field of the
            // split part is kept.
            splittedParam.copy(
                resolution = resolution,
                aspectRatio = params.aspect,
                effects = effects,
                size = size,
            )
        }
        // Returns a Deferred at once; the parts are exported when the coroutine runs.
        return launchExport(splittedParams)
    }

    override fun cancel() {
        // Forwards straight to ExportTask and does not cancel the scope or any Deferred returned
        // here.
        exportManager.cancel()
    }

    override fun exportWithResult(params: ExportTaskParams): Deferred<Result<ExportResult3>> {
        return scope.async(AppDispatchers.getIoDispatcher()) {
            // A cover URI supplied by the caller short-circuits the work, and no frame is decoded.
            if (params.coverUri != Uri.EMPTY) {
                return@async Result.success(ExportResult3(params.coverUri))
            }
            // Only the first video range is used for the cover; with no ranges the code skips to
            // the failure result.
            params.videoRanges.data.firstOrNull()?.let { videoRange ->
                val extractedCoverBitmap = BitmapFrameExtractor.extractFrame(
                    context,
                    maskRendererFactory,
                    videoDecoderFactory,
                    videoRange.sourceUri,
                    params.effects,
                    previewTimestamp,
                    params.coverFrameSize,
                    videoRange.drawParams
                )
                // A null bitmap makes saveImageResult null, so control falls through to the
                // failure below.
                val saveImageResult = extractedCoverBitmap?.run {
                    imageSaverHelper.saveCoverPicture(this)
                }?.let { coverUri -> Result.success(ExportResult3(coverUri)) }

                if (saveImageResult != null) return@async saveImageResult
            }

            // Reached when there is no video range or no frame could be extracted.
            return@async Result.failure(IllegalStateException("Could not load preview for export!"))
        }
    }

    private fun launchExport(paramsList: List<ExportParams>): Deferred<List<ExportResultData>> {
        return scope.async(AppDispatchers.getIoDispatcher()) {
            // Holds one entry per part, in the same order as paramsList.
            val result: MutableList<ExportResultData> = ArrayList(paramsList.size)
            // Parts are exported one after another, not in parallel.
            for (params in paramsList) {
                val startTime = SystemClock.elapsedRealtimeNanos()
                // A failed export still adds an entry, with exportedVideoDurationMs set to 0.
                val outputVideo = exportManager.export(context, params)
                // The index holds the durations of this part's ranges, so each range's start and
                // end can be looked up on the joined timeline.
                val itemIndex = ItemIndex()
                itemIndex.setDurations(params.videoRangeList.data)
                // The elapsed time uses the monotonic elapsedRealtime clock. It covers the export
                // and the index setup.
                val exportTime =
                    TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - startTime)
                result.add(
                    ExportResultData(
                        result = outputVideo,
                        info = VideoInfo(
                            exportTaskDurationMs = exportTime,
                            exportedVideoDurationMs = outputVideo.getOrNull()?.durationMs ?: 0L,
                            size = params.size,
                            effects = params.effects,
                            musicEffects = params.musicEffects,
                            sources = params.videoRangeList.data.mapIndexed { index, videoSourceRange ->
                                // Start and end of the range on the joined timeline.
                                VideoInfo.VideoInfoRange(
                                    title = videoSourceRange.sourceUri.getDisplayName(context),
                                    type = videoSourceRange.type.name.lowercase(Locale.ENGLISH),
                                    duration = videoSourceRange.durationMs,
                                    startMs = itemIndex.validateWindow(index, 0),
                                    endMs = itemIndex.validateWindow(index, videoSourceRange.playDuration.toInt())
                                )
                            }
                        ),
                    )
                )
            }
            // The list becomes the Deferred's value.
            result
        }
    }
}
