/*
 * Writes raw 16-bit signed PCM samples to a file as a WAV: a RIFF header giving format, channel
 * count and rate, followed by the sample bytes. The public writeWav only reorders arguments for
 * writeWavData. writeWavData builds the header fields and writes them little-endian through
 * intToBytes and shortToBytes. It reports an I/O failure by logging it and returning false instead
 * of throwing.
 */
package com.fenriro.sdk.ve.media;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WavWriter {
    private static boolean writeWavData(File file, int channel, int sampleRate, byte[] data) {
        short audioFormat = 1; // PCM
        short numChannels = (short) channel;
        short bitPerSample = 16; // 16bit (signed)

        try {
            // One frame holds one 16-bit sample per channel, so stereo gives blockAlign 4 and, at
            // 44100 Hz, a byteRate of 176400.
            short blockAlign = (short) (channel * bitPerSample / 8);
            int byteRate = sampleRate * blockAlign;
            int subChunk1Size = 16;
            int subChunk2Size = data.length;
            // Dividing and then multiplying rounds the data size down to whole frames, so 10 bytes
            // of stereo data give 8.
            subChunk2Size /= blockAlign;
            subChunk2Size *= blockAlign;
            // The RIFF size counts everything after its own 8-byte header: the "WAVE" tag, the fmt
            // chunk and the data chunk.
            int chunkSize = 4 + (8 + subChunk1Size) + (8 + subChunk2Size);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try (DataOutputStream dos = new DataOutputStream(bos)) {
            dos.writeBytes("RIFF");
            dos.write(intToBytes(chunkSize), 0, 4);
            dos.writeBytes("WAVE");
            dos.writeBytes("fmt ");
            dos.write(intToBytes(subChunk1Size), 0, 4); // 16 [Byte]
            dos.write(shortToBytes(audioFormat), 0, 2); // 1 = PCM Format
            dos.write(shortToBytes(numChannels), 0, 2); // Mono = 1 Stereo = 2 4: quad, 6: 5.1
            dos.write(intToBytes(sampleRate), 0, 4); // Sampling Rate [Hz]
            dos.write(intToBytes(byteRate), 0, 4); // Bytes/sec = Sampling Rate x 1 (8bit Mono) x 2 (16bit Stereo) x 4 (32bit Quad)
            dos.write(shortToBytes(blockAlign), 0, 2);
            dos.write(shortToBytes(bitPerSample), 0, 2); // 8, 16, 32 bits
            dos.writeBytes("data");
            dos.write(intToBytes(subChunk2Size), 0, 4); // subChunk2Size
            dos.write(data); //실제 데이터를 쓴다.
            dos.flush();
            dos.close();
            }

            return true;
        } catch (IOException e) {
            Log.e("WavWriter", " ERROR = " + e.getMessage());
            return false;
        }

    }

    public static boolean writeWav(File file, byte[] data, int channel, int sampleRate) {
        return writeWavData(file, channel, sampleRate, data);
    }

    /**
     * Lowest byte first, as WAV expects, so 16 becomes 10 00 00 00 in hex.
     */
    private static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)
        };
    }

    private static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xff), (byte) ((value >>> 8) & 0xff)};
    }
}
