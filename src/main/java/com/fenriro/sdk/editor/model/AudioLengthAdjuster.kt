/*
 * Lengthens an audio file by decoding it to raw sample bytes, repeating those bytes until they
 * fill the original length times the given factor, and writing the result as a WAV file at the
 * destination.
 */
package com.fenriro.sdk.editor.model

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AudioExtractor
import com.fenriro.sdk.ve.media.WavWriter
import java.io.File
import kotlin.math.roundToInt

internal class AudioLengthAdjuster(
    private val context: Context
) : FileProcessor {

    override fun mergeFiles(src: File, dst: File, diff: Double): File? {
        // A factor of 1 or less returns the source unchanged, so this never shortens audio.
        if (diff <= 1) return src

        // If decoding fails, null is returned and nothing is written to dst.
        val audioData = AudioExtractor.decodeAudio(
            context,
            Uri.fromFile(src),
            AudioExtractor.ResampleMode.AS_IS
        ) ?: return null

        val buffer = ByteArray(audioData.byteBuffer.limit())
        audioData.byteBuffer.get(buffer)
        // For example, a 100-byte buffer with diff 2.5 gives 250 bytes: the loop copies 100, then
        // 100, then the 50-byte remainder.
        val newBufferSize = (buffer.size * diff).roundToInt()
        val newBuffer = ByteArray(newBufferSize)

        var currentNewBufferSize = 0
        var currentSourcePartitionSize = buffer.size
        do {
            buffer.copyInto(newBuffer, currentNewBufferSize, 0, currentSourcePartitionSize)
            currentNewBufferSize += currentSourcePartitionSize

            // Calculate next partition size
            currentSourcePartitionSize =
                if ((newBufferSize - currentNewBufferSize) < buffer.size) {
                    newBufferSize % buffer.size
                } else {
                    buffer.size
                }
        } while (currentNewBufferSize < newBufferSize)

        WavWriter.writeWav(
            dst,
            newBuffer,
            audioData.channels,
            audioData.sampleRate
        )

        return dst
    }
}
