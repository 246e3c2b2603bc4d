package com.fenriro.sdk.veui.ui.voicerecording

import android.annotation.SuppressLint
import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.veui.data.AudioRecorder
import com.fenriro.sdk.veui.data.RecorderErrorListener
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
internal class AndroidMediaVoiceRecorder(
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val draftManager: DraftRepository
) : AudioRecorder, CoroutineScope {

    companion object {
        private const val BUFFER_DURATION_MS = 120L
    }

    override val file: File
        get() = File(draftManager.getInstance().draftPath, mediaFileNameHelper.voiceOverMp3FileName)

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default


    override val sampleRate: Int
        get() = RecordingParams.sampleRate

    override val channels: Int
        get() = RecordingParams.channels

    override val isRecording: Boolean
        get() = audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING

    private var audioRecord: AudioRecord? = null

    private var buffer = ByteArray(0)

    private var bufferSize = 0

    private var recordingJob: Job? = null

    private var errorListener: RecorderErrorListener? = null

    /**
     * This also builds the AudioRecord. startRecording does not start the recorder until this has
     * run.
     */
    override fun setErrorListener(errorListener: RecorderErrorListener) {
        this.errorListener = errorListener

        // Make the buffer size 2 times bigger
        var bufferSize = RecordingParams.sampleRate *
            TimeUnit.MILLISECONDS.toSeconds(BUFFER_DURATION_MS).toInt() * 2 *
            RecordingParams.bytesPerSample * RecordingParams.channels

        val nativeBufferSize = AudioRecord.getMinBufferSize(
            RecordingParams.sampleRate,
            RecordingParams.channelConfig,
            RecordingParams.audioFormat
        )
        // Below the platform minimum, the platform minimum is used. Each read takes half the
        // buffer. For example, with a 3584-byte minimum, 2 bytes per sample and 1 channel, 3584 /
        // 4 = 896 samples, so reads are 1792 bytes.
        val sizeOfBufferInSamples = if (bufferSize < nativeBufferSize) {
            bufferSize = nativeBufferSize
            nativeBufferSize / (RecordingParams.bytesPerSample * 2 * RecordingParams.channels)
        } else {
            bufferSize / (RecordingParams.bytesPerSample * 2 * RecordingParams.channels)
        }

        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            RecordingParams.sampleRate,
            RecordingParams.channelConfig,
            RecordingParams.audioFormat,
            bufferSize
        )
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            this.errorListener?.onError(RuntimeException("AudioRecord Initialization failed: ${audioRecord.state}"))
        }

        this.bufferSize = sizeOfBufferInSamples * RecordingParams.bytesPerSample * RecordingParams.channels
        this.audioRecord = audioRecord
    }

    override fun startRecording(durationMs: Long, doOnMaxDurationReached: () -> Unit) {
        // Clear the previous take so a new recording does not append to it.
        buffer = ByteArray(0)

        // Cancel any earlier read loop so two loops never append to the same buffer.
        recordingJob?.cancel()

        try {
            audioRecord?.let { audioRecord ->
                // Schedule stop
                val totalFramesForMillis = durationMs * RecordingParams.framesPerMillisecond
                // The marker fires onMarkerReached once, when the recorder reaches this position.
                val totalSamplesForMillis = totalFramesForMillis.toInt() / RecordingParams.bytesPerSample
                audioRecord.notificationMarkerPosition = totalSamplesForMillis
                audioRecord.setRecordPositionUpdateListener(object :
                    AudioRecord.OnRecordPositionUpdateListener {
                    override fun onMarkerReached(audioRecord: AudioRecord) {
                        stop()
                        // Cut excess frames
                        val p = totalSamplesForMillis * RecordingParams.channels * RecordingParams.sampleSizeInBytes
                        buffer = buffer.sliceArray(0 until p.coerceAtMost(buffer.size))
                        doOnMaxDurationReached()
                    }

                    override fun onPeriodicNotification(recorder: AudioRecord?) {
                    }

                })
                audioRecord.startRecording()
            }
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }

        // This loop runs on Dispatchers.Default until stop or release cancels it. Each read blocks
        // until data arrives.
        recordingJob = launch {
            while (isActive) {
                val chunkBuffer = ByteArray(bufferSize)
                // With no recorder, the read size is 0.
                val sizeRead = audioRecord?.read(chunkBuffer, 0, chunkBuffer.size) ?: 0

                if (sizeRead < 0) {
                    errorListener?.onError(
                        RuntimeException("AudioRecord exception: ${describeErrorCode(sizeRead)}")
                    )
                }
                // Plus creates a new array, so arrays already returned by readBuffer are not
                // changed.
                buffer += chunkBuffer
            }
        }
    }

    override fun stop() {
        recordingJob?.cancel()
        try {
            // Stopping a recorder that failed to initialise throws. The exception goes to the
            // listener instead.
            audioRecord?.stop()
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }
    }

    override fun readBuffer() = buffer

    /**
     * After release, setErrorListener must run again before recording.
     */
    override fun release() {
        recordingJob?.cancel()
        audioRecord?.release()
        audioRecord = null
        errorListener = null
    }

    private fun describeErrorCode(code: Int) = when (code) {
        AudioRecord.ERROR -> "AudioRecord.ERROR"
        AudioRecord.ERROR_BAD_VALUE -> "AudioRecord.ERROR_BAD_VALUE"
        AudioRecord.ERROR_INVALID_OPERATION -> "AudioRecord.ERROR_INVALID_OPERATION"
        AudioRecord.ERROR_DEAD_OBJECT -> "AudioRecord.ERROR_DEAD_OBJECT"

        else -> "Unknown error"
    }
}
