package com.fenriro.sdk.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * Stands in for the device's audio output: a playing track plays what it was given at its sample
 * rate in real time, and a non-blocking write takes no more than the room its buffer has left, as
 * on a device. Robolectric's track takes every write at once and counts it as played, so a player
 * that it paces (ExoPlayer) plays as fast as its loop runs, and that loop runs on the test's clock.
 * Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowRealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /** Real time played before the last start, and when that start was (-1 while not playing). */
    private long playedNanos;
    private long startNanos = -1;

    private long written() {
        return super.getPlaybackHeadPosition();
    }

    private int room(int size) {
        int frame = track.getFormat().getFrameSizeInBytes();
        long free = (track.getBufferSizeInFrames() - (written() - getPlaybackHeadPosition())) * frame;
        return (int) Math.max(0, Math.min(size, free));
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long nanos = playedNanos + (startNanos < 0 ? 0 : System.nanoTime() - startNanos);
        return (int) Math.min(written(), nanos * track.getSampleRate() / 1_000_000_000L);
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        return super.native_write_byte(audioData, offsetInBytes, isBlocking ? sizeInBytes : room(sizeInBytes), format, isBlocking);
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes, int format,
                                            boolean isBlocking) {
        return super.native_write_native_bytes(audioData, positionInBytes, isBlocking ? sizeInBytes : room(sizeInBytes),
                format, isBlocking);
    }

    @Implementation
    protected void native_start() {
        if (startNanos < 0) startNanos = System.nanoTime();
    }

    @Implementation
    protected void native_pause() {
        if (startNanos >= 0) playedNanos += System.nanoTime() - startNanos;
        startNanos = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedNanos = 0;
        if (startNanos >= 0) startNanos = System.nanoTime();
    }
}
