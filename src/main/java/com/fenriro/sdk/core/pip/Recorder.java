/*
 * Defines a releasable recorder that takes a list of Uri inputs, reports its RecorderType and
 * exposes an AudioSource output, and can seek, start writing into an AudioSink from a given time,
 * stop, flush and return picture-in-picture draw data for a segment.
 */
package com.fenriro.sdk.core.pip;

import android.net.Uri;

import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.pip.params.RecorderType;

import java.util.List;

public interface Recorder extends Releasable {

    void setInputs(List<Uri> inputs);

    RecorderType getType();

    AudioSource getOutput();

    void seekTo(long time);

    void start(AudioSink sink, long startTime);

    void stop();

    void flush();

    PictureInPictureDrawData getSegment(long startTime);
}
