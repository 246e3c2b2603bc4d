package com.fenriro.sdk.core.media2

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object WavHeaderReader {

    /**
     * Read wav header from given stream.
     *
     * @param stream from which wav header should be read.
     * @return builded wav header in case of stream is valid, null otherwise.
     */
    @Suppress("MagicNumber")
    private fun parseHeader(stream: InputStream): WavHeader? {
        // Little-endian: bytes 01 02 03 04 give 0x04030201. The shifted parts never overlap, so
        // adding them equals OR.
        fun readIntLE(buffer: ByteArray, i: Int): Int {
            val a = ((buffer[i + 3].toInt() and 0xFF) shl 24)
            val b = ((buffer[i + 2].toInt() and 0xFF) shl 16)
            val c = ((buffer[i + 1].toInt() and 0xFF) shl 8)
            val d = ((buffer[i + 0].toInt() and 0xFF) shl 0)

            return a + b + c + d
        }

        fun readShortLE(buffer: ByteArray, i: Int): Short {
            val a = ((buffer[i + 1].toInt() and 0xFF) shl 8)
            val b = ((buffer[i + 0].toInt() and 0xFF) shl 0)

            return (a + b).toShort()
        }

        val buffer = ByteArray(4096)
        var size = 0

        // The first 12 bytes hold the RIFF tag, the total size and the WAVE tag.
        size = stream.read(buffer, 0, 12)
        return when {
            size != 12 -> null
            readIntLE(buffer, 0) != WavHeader.RIFF -> null
            readIntLE(buffer, 8) != WavHeader.WAVE -> null

            else -> {
                // Walk the chunks until the format chunk is found.
                while (stream.read(buffer, 0, 8) == 8) {
                    // Each chunk header is an 8-byte tag followed by a little-endian size.
                    when (readIntLE(buffer, 0)) {
                        WavHeader.DATA -> return null // To not skip bytes of audio samples.
                        WavHeader.FMT -> {
                            // Only the first 16 bytes of the format chunk are read. Bytes 8 to 13
                            // are not kept.
                            size = stream.read(buffer, 0, 16)
                            return if (size != 16)
                                null
                            else {
                                WavHeader(
                                    audioFormat = readShortLE(buffer, 0),
                                    channelsCount = readShortLE(buffer, 2),
                                    sampleRate = readIntLE(buffer, 4),
                                    bitsPerSample = readShortLE(buffer, 14)
                                )
                            }
                        }

                        else -> {
                            // skip some.
                            var toSkip = readIntLE(buffer, 4)
                            // Chunks are padded to an even length, so a 7-byte chunk takes 8
                            // bytes.
                            if (toSkip % 2 == 1)
                                toSkip += 1

                            stream.skip(toSkip.toLong())
                        }
                    }
                }
                null
            }
        }
    }

    /**
     * Method reads wav header from specified [path] file.
     *
     * @param path - path to wav file to read header from it.
     * @return builded wav header in case of stream is valid, null otherwise.
     */
    fun readHeader(path: String): WavHeader? {
        // Any I/O failure, such as a missing file, yields null, and use closes the stream.
        return runCatching {
            FileInputStream(File(path)).use { stream ->
                parseHeader(stream)
            }
        }.getOrNull()
    }
}
