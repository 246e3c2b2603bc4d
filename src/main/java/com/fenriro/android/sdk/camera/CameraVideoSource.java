/*
 * Adapts a live camera texture to the Recorder interface so it can be drawn as a
 * picture-in-picture layer. Only getSegment and getType do work: getSegment returns the same draw
 * data for every position, the input, playback and release methods are empty, and getOutput
 * returns null, so this source supplies no audio.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.Recorder;
import com.fenriro.sdk.core.pip.params.RecorderType;

import java.util.List;

public class CameraVideoSource implements Recorder {
    private final PictureInPictureDrawData drawData;

    /**
     * The draw data is built once here from the texture id, an identity matrix and the view size
     * at construction; later size changes are not picked up.
     */
    public CameraVideoSource(int texId, Size viewSize) {
        drawData = new PictureInPictureDrawData(texId,
                false,
                true,
                GlUtils.getIdentityMatrix(),
                viewSize.getWidth(),
                viewSize.getHeight());
    }

    @Override
    public void setInputs(List<Uri> uris) {
    }

    @Override
    public void start(AudioSink sink, long startUs) {

    }

    @Override
    public void seekTo(long positionUs) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void release() {

    }

    @Override
    public AudioSource getOutput() {
        return null;
    }

    @Override
    public PictureInPictureDrawData getSegment(long positionUs) {
        return drawData;
    }

    @Override
    public RecorderType getType() {
        return RecorderType.CAMERA;
    }
}
