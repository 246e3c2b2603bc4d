/*
 * Playback contract for one Uri source at a time: set the source, loop, optionally from a start
 * time, set volume and speed, seek, pause, observe progress through a Long callback, then reset or
 * release.
 */
package com.fenriro.sdk.core.data;

import android.net.Uri;

public interface MediaPlayer {

    void setSource(Uri uri);

    void setProgressListener(kotlin.jvm.functions.Function1<? super Long, kotlin.Unit> listener);

    void setLooping(boolean looping);

    void setLoopingFrom(boolean looping, long start);

    boolean isPrepared();

    void setVolume(float volume);

    void setSpeed(float speed);

    void seekTo(long time);

    boolean isPlaying();

    void pause();

    void reset();

    void release();

}
