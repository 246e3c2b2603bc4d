// Stands in for the native-core-sdk library's realtime audio processor (CoreAudioProcessor):
// changes the tempo by plain resampling of 16-bit PCM frames, so the output lasts 1 / speed of
// the input.
package stubs.nativecore;

import com.fenriro.sdk.core.encoding.CoreAudioProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(CoreAudioProcessor.class)
public class ShadowCoreAudioProcessor {
    private static final List<float[]> processors = new ArrayList<>();

    @Implementation
    protected static synchronized int initRealtimeProcessor(int channels, int sampleRate, float speed) {
        processors.add(new float[]{channels, sampleRate, speed});
        return processors.size() - 1;
    }

    @Implementation
    protected static ByteBuffer realTimeProcessBuffer(int processor, int limit, ShortBuffer input, boolean flush) {
        final float[] params;
        synchronized (ShadowCoreAudioProcessor.class) {
            params = processors.get(processor);
        }
        final int channels = Math.max(1, (int) params[0]);
        final float speed = params[2] > 0 ? params[2] : 1f;
        final int inFrames = Math.min(limit, input.capacity()) / channels;
        final int outFrames = (int) (inFrames / speed);
        final ByteBuffer out = ByteBuffer.allocateDirect(outFrames * channels * 2).order(ByteOrder.nativeOrder());
        for (int frame = 0; frame < outFrames; frame++) {
            final int from = Math.min(inFrames - 1, (int) (frame * speed));
            for (int c = 0; c < channels; c++) {
                out.putShort(input.get(from * channels + c));
            }
        }
        out.rewind();
        return out;
    }
}
