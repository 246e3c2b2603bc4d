// Stands in for the native-core-sdk library's sample mixer (AudioSamplesMixer): mixes 16-bit
// little-endian PCM in Java.
package stubs.nativecore;

import com.fenriro.sdk.core.data.AudioSamplesMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioSamplesMixer.class)
public class ShadowAudioSamplesMixer {

    /**
     * Adds source samples, scaled by volume / 256, onto the mix buffer from both positions on,
     * saturating at the 16-bit range, and moves both positions past the mixed samples.
     */
    @Implementation
    protected static void mixSamples(ByteBuffer sourceBuffer, ByteBuffer mixBuffer, int volume) {
        final int samples = Math.min(sourceBuffer.remaining(), mixBuffer.remaining()) / 2;
        final ByteBuffer source = sourceBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        final ByteBuffer mix = mixBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            final int at = mix.position() + i * 2;
            final int sum = mix.getShort(at) + source.getShort(source.position() + i * 2) * volume / 256;
            mix.putShort(at, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum)));
        }
        sourceBuffer.position(sourceBuffer.position() + samples * 2);
        mixBuffer.position(mixBuffer.position() + samples * 2);
    }

    /**
     * Zeroes the bytes from position to limit; the position stays.
     */
    @Implementation
    protected static void erase(ByteBuffer buffer) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            buffer.put(i, (byte) 0);
        }
    }
}
