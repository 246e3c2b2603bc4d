/*
 * Exports a video to a file and reports the result as a Result that holds an ExportedVideo or the
 * error. The destination URI is built from params, then runExport makes a fresh ExportTask2 for
 * each attempt and retries once after a decoding error and once after an encoding error. After a
 * successful export, a GIF preview is made if preview params are present, and the duration is read
 * from the written file. The exporter field holds the current ExportTask2 so that cancel() can
 * reach the attempt that is running.
 */
package com.fenriro.sdk.export2

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.media2.CodecProfile
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.export.CodecConfigStorage
import com.fenriro.sdk.export.ExportParams
import com.fenriro.sdk.export.ExportedVideo
import com.fenriro.sdk.export.error.EncodingException
import com.fenriro.sdk.export.error.ExportWrapperException
import com.fenriro.sdk.ve.media.MediaSourceFactory
import kotlin.jvm.Volatile

class ExportTask(
    private val videoDecoderFactory: MediaSourceFactory,
    private val maskFactory: MaskRendererFactory,
    private val gifMaker: GifMaker,
    private val settingsProvider: CodecConfigStorage,
    private val videoDurationExtractor: MediaDuration,
) {
    private companion object {
        const val TAG = "ExportTask"
    }

    @Volatile
    private var exporter: ExportTask2? = null

    private fun runExport(
        context: Context,
        params: ExportParams,
        dest: Uri,
        decodeFallback: Boolean,
        encodeFallback: Boolean
    ) {
        try {
            resetExporter().export(context, videoDecoderFactory, maskFactory, dest.toString(), params, null, decodeFallback)
        } catch (e: ExportWrapperException) {
            Log.d(TAG, "Error while decoding", e.cause)
            // Decoding is retried once with decodeRetry. A failure on the retry is thrown on.
            if (decodeFallback) throw e
            // Each retry changes one false flag to true, and a failure with that flag already set
            // is thrown on, so one call makes at most three attempts.
            runExport(context, params, dest, decodeFallback = true, encodeFallback)
        } catch (e: EncodingException) {
            Log.d(TAG, "Error while encoding", e.cause)
            // Encoding is retried once, only if the fallback is not already in use and
            // CodecProfile allows it. The fallback profile is stored before the retry uses it.
            if (encodeFallback || !CodecProfile.switchToFallback()) throw e
            settingsProvider.codecConfig = CodecProfile.configuration
            runExport(context, params, dest, decodeFallback, encodeFallback = true)
        }
    }

    private fun resetExporter(): ExportTask2 {
        // The previous exporter is passed to awaitIdle before it is dropped, so a new attempt does
        // not replace one that is still running; when there is none, the call is skipped.
        exporter?.awaitIdle()
        exporter = null

        return ExportTask2().also {
            exporter = it
        }
    }

    fun export(context: Context, params: ExportParams): Result<ExportedVideo> {
        return try {
            val dest = Uri.parse(params.destDir.toString())
                .buildUpon()
                .appendPath(params.fileName + params.fileExt)
                .build()
            // encodeFallback starts as true when settingsProvider reports a non-HEVC codec, so in
            // that case an encoding error is not retried.
            runExport(context, params, dest, false, settingsProvider.isNotHevcCodec())
            val previewUri = params.interactivePreviewParams?.let {
                gifMaker.makeGif(dest.toString(), it)
                val file = it.destFile
                // previewUri stays Uri.EMPTY when there are no preview params or when makeGif left
                // no file.
                if (file.exists()) Uri.fromFile(file) else Uri.EMPTY
            } ?: Uri.EMPTY
            Result.success(
                ExportedVideo(
                    sourceUri = dest,
                    width = params.size.width,
                    height = params.size.height,
                    soundTrackUri = params.extraAudioFile,
                    interactivePreviewUri = previewUri,
                    durationMs = videoDurationExtractor.getDurationMillis(context, dest),
                )
            )
        } catch (e: Exception) {
            // Errors that runExport threw on after its retries end up here as a failed Result, not
            // as a thrown exception.
            Log.e(TAG, "Error while export", e)
            Result.failure(e)
        }
    }

    fun cancel() {
        // Does nothing before the first export; after a retry it reaches the newest ExportTask2.
        exporter?.cancel()
    }
}
