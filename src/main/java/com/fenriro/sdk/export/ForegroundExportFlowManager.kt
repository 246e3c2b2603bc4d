/*
 * Runs an export as a single coroutine and reports each stage through a LiveData of ExportResult2.
 * setListener starts the job, which posts Progress, exports a preview, exports the videos,
 * requests a result Bundle and then merges the per-video results. A failed or empty result ends in
 * Error. Otherwise buildExportResult copies the preview and cache data into the export folder, and
 * the videos are written to the SuspendSink. Optional clearing and analytics follow, and the final
 * state is posted on the main dispatcher. cancel stops both the job and the repository and resets
 * the state to Idle.
 */
package com.fenriro.sdk.export

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.export.result.ExportResult.ExportFinished
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.export2.ExportRepository
import com.fenriro.sdk.file.copy.UriFileCopier
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ForegroundExportFlowManager(
    private val exportDataProvider: ExportRepository,
    private val sessionParamsProvider: CacheDirectoryProvider,
    private val exportSessionHelper: ExportEventListener,
    private val exportDir: Uri,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val clearOnSuccess: Boolean,
    private val publishManager: SuspendSink,
    private val errorParser: ErrorMapper,
    private val exportBundleProvider: ResultSource,
) : ExportStateHolder {

    /**
     * Starts at Idle. The job writes it only inside withContext on the main dispatcher, and cancel
     * uses postValue, so the setter is never called off the main thread from here.
     */
    private val resultLiveData = MutableLiveData<ExportResult2>(ExportResult2.Idle)
    private var isRunning = false
    @Volatile
    private var exportJob: Job? = null
    private val scope = CoroutineScope(AppDispatchers.getDefaultDispatcher())

    override fun getState(): LiveData<ExportResult2> = resultLiveData

    override fun setListener(exportTaskParams: ExportTaskParams) {
        // Cancels any earlier export before the new one starts. The new job is stored so that
        // cancel and isRunning act on it.
        exportJob?.cancel()
        isRunning = true
        exportJob = scope.launch {
          try {

            withContext(AppDispatchers.getMainDispatcher()) {
                resultLiveData.value = ExportResult2.Progress(Uri.EMPTY)
            }

            // The preview runs first, and its Result decides whether the video export starts at
            // all. On failure only PREVIEW_ERROR is posted.
            val previewResult = exportDataProvider.exportWithResult(exportTaskParams).await()

            if (previewResult.isSuccess) {
                withContext(AppDispatchers.getMainDispatcher()) {
                    resultLiveData.value = ExportResult2.Progress(previewResult.getOrThrow().uri)
                }
            } else {
                withContext(AppDispatchers.getMainDispatcher()) {
                    resultLiveData.value = ExportResult2.Error(ExportError.PREVIEW_ERROR)
                }
                exportJob?.cancel()
                return@launch
            }

            // Export videos

            val processedInfo = exportDataProvider.export(exportTaskParams).await()

            // The same infos feed the bundle request and both analytics reports.
            val infos = processedInfo.map { it.info }

            val bundle = exportBundleProvider.requestResults(exportTaskParams.additionalExportData, infos).await()

            // Process results
            val processExportResults = processExportResults(processedInfo.map { it.result }, bundle, previewResult.getOrThrow())

            // Taken when a part failed or the export returned no videos.
            val result = if (processExportResults is ExportResult.Failure) {
                // This branch returns before publishing and clearing, and reports the export as
                // unsuccessful.
                Log.e(
                    "ExportFlowManager",
                    "Could not complete export video or preview!",
                    processExportResults.exportedTaskException,
                )
                AppAnalytics.report(ExportFinished(infos, false))
                withContext(AppDispatchers.getMainDispatcher()) {
                    resultLiveData.value = ExportResult2.Error(errorParser.map(processExportResults.exportedTaskException))
                }
                return@launch
            } else {
                // buildExportResult can still return Error. In that case publishing and clearing
                // are skipped, and that Error is posted with a false analytics flag.
                buildExportResult(processExportResults as ExportResult.Success)
            }

            // Publish exported videos
            if (result is ExportResult2.Success) {
                val publisher: SuspendSink = publishManager
                for (file in result.videoList) {
                    // Passes this coroutine's continuation to write, so files are published one at
                    // a time in list order.
                    suspendCoroutineUninterceptedOrReturn<Unit> { publisher.write(file, it) }
                }
            }

            // Conditional clearing
            if (result is ExportResult2.Success && clearOnSuccess) {
                exportSessionHelper.onFinished()
            }

            AppAnalytics.report(ExportFinished(infos, result is ExportResult2.Success))
            withContext(AppDispatchers.getMainDispatcher()) {
                resultLiveData.value = result
            }
          } finally {
            // Runs on normal completion, on an early return, on an exception and on cancellation.
            isRunning = false
          }
        }
    }

    private fun processExportResults(list: List<Result<ExportedVideo>>, bundle: Bundle, previewInfo: ExportResult3): ExportResult {
        // An empty list gives Failure with the IllegalStateException. A list of a success and a
        // failure carrying e gives Failure(e). Only a non-empty list where every item succeeded
        // gives Success.
        if (list.isNotEmpty() && list.all { it.isSuccess }) {
            return ExportResult.Success(list.map { it.getOrThrow() }, bundle, previewInfo)
        } else {
            val finalException = list.mapNotNull { it.exceptionOrNull() }.firstOrNull()
                ?: IllegalStateException("No exception in export video and preview tasks!")
            return ExportResult.Failure(finalException)
        }
    }

    private fun buildExportResult(success: ExportResult.Success): ExportResult2 {
        Log.d("ExportFlowManager", "Export video and preview finished successfully")
        return try {
            // toFile accepts only a file-scheme Uri. Any other scheme throws, and the catch turns
            // that into EXPORT_RESULT_ERROR.
            val exportFolder = exportDir.toFile().apply {
                if (!exists()) {
                    mkdirs()
                }
            }

            val currentTime = mediaFileNameHelper.getCurrentTimestamp()

            // Both names use one timestamp, so the meta and preview files of a single export pair
            // up by name.
            val metaFile = File(exportFolder, "export_meta-$currentTime.txt")
            val previewFile = File(exportFolder, "export_preview-$currentTime.png")

            val videoFiles = success.videoList

            val savedPreviewUri = UriFileCopier.copyToFile(success.preview.uri, previewFile)
            // The meta file is copied from the cache directory given by the
            // CacheDirectoryProvider.
            val savedMetaUri = UriFileCopier.copyToFile(
                sourceUri = Uri.fromFile(sessionParamsProvider.getCacheDirectory()),
                destFile = metaFile
            )
            ExportResult2.Success(videoFiles, savedPreviewUri, savedMetaUri, success.exportBundle)

        } catch (e: Exception) {
            Log.e("ExportFlowManager", "Could not complete exporting!", e)
            ExportResult2.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    override fun start() {
        resultLiveData.value = ExportResult2.Idle
    }

    /**
     * postValue lets this run from any thread. exportDataProvider.cancel stops the repository work
     * that the job may be awaiting.
     */
    override fun cancel() {
        exportJob?.cancel()
        isRunning = false
        exportDataProvider.cancel()
        resultLiveData.postValue(ExportResult2.Idle)
    }

    override fun isRunning(): Boolean {
        // Reads the job rather than the flag, so it is true only while the latest job is active.
        return exportJob?.isActive == true
    }
}
