package com.fenriro.sdk.veui.ui.voicerecording

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.veui.data.AudioRecorder
import com.fenriro.sdk.veui.data.RecorderErrorListener
import com.fenriro.sdk.ve.media.WavWriter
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
        private const val TAG = "AndroidMediaVoiceRecorder"
        private const val BUFFER_DURATION_MS = 120L
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO
        private const val PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }

    /** The file last handed out by getFile; release writes the take into it. */
    private var file: File? = null

    /** Each call names a new file (the name carries a timestamp), so takes never overwrite each other. */
    override fun getFile(): File =
        File(draftManager.createStorage(null).audioDirectory, mediaFileNameHelper.createVoiceRecordFileName())
            .also { file = it }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default


    override fun getSampleRate(): Int = RecordingParams.sampleRate()

    override fun getChannels(): Int = RecordingParams.channelCount()

    override fun isRecording(): Boolean = audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING

    private var audioRecord: AudioRecord? = null

    private var buffer = ByteArray(0)

    private var bufferSize = 0

    private var recordingJob: Job? = null

    private var errorListener: RecorderErrorListener? = null

    /**
     * This also builds the AudioRecord; start builds it itself when this has not run.
     */
    override fun setErrorListener(errorListener: RecorderErrorListener) {
        this.errorListener = errorListener

        // Make the buffer size 2 times bigger
        var bufferSize = (RecordingParams.sampleRate() * BUFFER_DURATION_MS / TimeUnit.SECONDS.toMillis(1)).toInt() * 2 *
            RecordingParams.bytesPerSample() * RecordingParams.channelCount()

        val nativeBufferSize = AudioRecord.getMinBufferSize(
            RecordingParams.sampleRate(),
            CHANNEL_CONFIG,
            PCM_ENCODING
        )
        // Below the platform minimum, the platform minimum is used. Each read takes half the
        // buffer. For example, with a 3584-byte minimum, 2 bytes per sample and 1 channel, 3584 /
        // 4 = 896 samples, so reads are 1792 bytes.
        val sizeOfBufferInSamples = if (bufferSize < nativeBufferSize) {
            bufferSize = nativeBufferSize
            nativeBufferSize / (RecordingParams.bytesPerSample() * 2 * RecordingParams.channelCount())
        } else {
            bufferSize / (RecordingParams.bytesPerSample() * 2 * RecordingParams.channelCount())
        }

        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            RecordingParams.sampleRate(),
            CHANNEL_CONFIG,
            PCM_ENCODING,
            bufferSize
        )
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            this.errorListener?.onError(RuntimeException("AudioRecord Initialization failed: ${audioRecord.state}"))
        }

        this.bufferSize = sizeOfBufferInSamples * RecordingParams.bytesPerSample() * RecordingParams.channelCount()
        this.audioRecord = audioRecord
    }

    /**
     * Builds the AudioRecord first when no setErrorListener call has built it (or after release).
     */
    override fun start() {
        if (audioRecord == null) {
            setErrorListener(errorListener ?: RecorderErrorListener { e -> Log.e(TAG, "Voice recording failed", e) })
        }
        // Clear the previous take so a new recording does not append to it.
        buffer = ByteArray(0)

        // Cancel any earlier read loop so two loops never append to the same buffer.
        recordingJob?.cancel()

        try {
            audioRecord?.startRecording()
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }

        // This loop runs on Dispatchers.Default until stop or release cancels it, or a read fails.
        // Each read blocks until data arrives.
        recordingJob = launch {
            while (isActive) {
                val chunkBuffer = ByteArray(bufferSize)
                // With no recorder, the read size is 0.
                val sizeRead = audioRecord?.read(chunkBuffer, 0, chunkBuffer.size) ?: 0

                if (sizeRead < 0) {
                    errorListener?.onError(
                        RuntimeException("AudioRecord exception: ${describeErrorCode(sizeRead)}")
                    )
                    break
                } else if (sizeRead > 0) {
                    // Only the bytes read are kept. Plus creates a new array, so arrays already
                    // returned by readBuffer are not changed.
                    synchronized(this@AndroidMediaVoiceRecorder) {
                        if (isActive) buffer += chunkBuffer.copyOf(sizeRead)
                    }
                }
            }
        }
    }

    override fun scheduleStop(duration: Long, onStop: () -> Unit) {
        try {
            audioRecord?.let { audioRecord ->
                // The marker is a position in frames; it fires onMarkerReached once, when the
                // recorder reaches it.
                val totalFramesForMillis = (duration * RecordingParams.sampleRate() / TimeUnit.SECONDS.toMillis(1)).toInt()
                audioRecord.notificationMarkerPosition = totalFramesForMillis
                audioRecord.setRecordPositionUpdateListener(object :
                    AudioRecord.OnRecordPositionUpdateListener {
                    override fun onMarkerReached(audioRecord: AudioRecord) {
                        stop()
                        // Cut excess frames
                        val p = totalFramesForMillis * RecordingParams.channelCount() * RecordingParams.bytesPerSample()
                        buffer = buffer.sliceArray(0 until p.coerceAtMost(buffer.size))
                        onStop()
                    }

                    override fun onPeriodicNotification(recorder: AudioRecord?) {
                    }

                })
            }
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }
    }

    fun stop() {
        synchronized(this) { recordingJob?.cancel() }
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
     * After release, start builds a new AudioRecord (or setErrorListener does).
     */
    override fun release() {
        synchronized(this) { recordingJob?.cancel() }
        // The take is written as WAV into the file last handed out by getFile.
        file?.let { if (buffer.isNotEmpty()) WavWriter.writeWav(it, buffer, getChannels(), getSampleRate()) }
        val record = audioRecord
        recordingJob?.invokeOnCompletion { record?.release() } ?: record?.release()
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
