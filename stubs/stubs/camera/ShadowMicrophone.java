// Stands in for the device's microphone behind AudioRecord (its natives), as the camera recorder
// reads it: it sets a notification period, starts, and reads one period's bytes at each periodic
// notification. Robolectric's own AudioRecord shadow fills reads but sends no notifications. This
// one records silence in real time: from start to stop it posts one periodic notification per
// period of frames at the record's sample rate, and fills each read with silence, or with what a
// test gives Robolectric's AudioRecord source (ShadowAudioRecord.setSource). A blocking read
// returns once its frames have been recorded since the start, as a device's does. Registered in
// robolectric.properties.
package stubs.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

@Implements(AudioRecord.class)
public class ShadowMicrophone {

    /** AudioRecord's NATIVE_EVENT_NEW_POS. */
    private static final int NEW_POSITION = 3;

    @RealObject
    private AudioRecord record;

    private volatile int periodFrames;
    private Timer timer;
    private volatile long startedAt;
    private long framesRead;

    @Implementation
    protected int native_set_pos_update_period(int frames) {
        periodFrames = frames;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected synchronized int native_start(int syncEvent, int sessionId) {
        startedAt = System.nanoTime();
        framesRead = 0;
        if (periodFrames > 0 && timer == null) {
            final long periodMs = Math.max(1, periodFrames * 1000L / record.getSampleRate());
            final WeakReference<AudioRecord> ref = new WeakReference<>(record);
            timer = new Timer("Microphone", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                            ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, NEW_POSITION),
                            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                            ClassParameter.from(Object.class, null));
                }
            }, periodMs, periodMs);
        }
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected synchronized void native_stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Implementation
    public void native_release() {
        native_stop();
    }

    /** Robolectric's source for this record's reads: silence, unless a test has set one. */
    private ShadowAudioRecord.AudioRecordSource source() {
        final AtomicReference<ShadowAudioRecord.AudioRecordSourceProvider> provider =
                ReflectionHelpers.getStaticField(ShadowAudioRecord.class, "audioRecordSourceProvider");
        return provider.get().get(record);
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        Arrays.fill(data, offset, offset + size, (byte) 0);
        return paced(source().readInByteArray(data, offset, size, blocking), blocking);
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object buffer, int size, boolean blocking) {
        final ByteBuffer target = (ByteBuffer) buffer;
        final int length = Math.min(size, target.capacity());
        for (int i = 0; i < length; i++) {
            target.put(i, (byte) 0);
        }
        return paced(source().readInDirectBuffer(target.duplicate(), size, blocking), blocking);
    }

    /** Waits, for a blocking read, until the frames read so far have been recorded in real time. */
    private int paced(int bytes, boolean blocking) {
        if (blocking && bytes > 0) {
            framesRead += bytes / (record.getChannelCount() * AudioFormat.getBytesPerSample(record.getAudioFormat()));
            final long due = startedAt + framesRead * 1_000_000_000L / record.getSampleRate();
            for (long wait = due - System.nanoTime(); wait > 0; wait = due - System.nanoTime()) {
                LockSupport.parkNanos(wait);
            }
        }
        return bytes;
    }
}
