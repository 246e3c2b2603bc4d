/*
 * Encodes rendered GL frames into a video file at a playback speed factor. A caller first calls
 * startRecording to create and start the encoder. For each frame, tryRenderFrame waits on the
 * encoder's timestamp gate, creates the output surface and makes it current. After drawing,
 * writeFrame stamps and swaps the frame. Timestamps are rescaled by 1/speed around a base point.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.encoding.ThreadEncoderFactory;
import com.fenriro.sdk.core.encoding.VideoEncoder;
import com.fenriro.sdk.core.encoding.sync.TimestampGate;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;

import java.util.List;

/**
 * Holds the VideoEncoder created by startRecording and stops it by calling stopRecording.
 */
@SuppressWarnings("WeakerAccess")
public class VideoRecorder {
  private final String outputPath;
  private final float speed;
  private final RecordingListener listener;
  private final RecordingHandler errorHandler;
  private VideoEncoder encoder;
  private final Size outputSize;
  private EglOutputSurface glRenderer;
  private final List<AudioSource> audioSources;

  /**
   * -1 marks that no frame has been written yet; the first writeFrame replaces it.
   */
  private long firstTimestamp = -1; //value -1 is reserved for first frame

  VideoRecorder(
      String outputPath,
      float speed,
      RecordingListener listener,
      RecordingHandler errorHandler,
      final Size outputSize,
      final List<AudioSource> audioSources) {
    this.outputPath = outputPath;
    this.speed = speed;
    this.listener = listener;
    this.errorHandler = errorHandler;
    this.outputSize = outputSize;
    this.audioSources = audioSources;
  }

  /**
   * Scales the distance from the base by 1/speed. For example, base 1000, target 3000 and speed 2
   * give 1000 + 0.5 * 2000 = 2000.
   */
  private long applySpeed(final long baseTimestamp, final long targetPtsUs) {
    return baseTimestamp + (long) (1.0d / speed * (targetPtsUs - baseTimestamp));
  }

  /**
   * Requires a prior successful tryRenderFrame, because glRenderer is created there. It returns
   * the scaled time since the first frame: first 1000, target 5000 and speed 2 give 3000 - 1000 =
   * 2000.
   */
  long writeFrame(long targetPtsUs) {
    if (firstTimestamp == -1) {
      firstTimestamp = targetPtsUs;
    }

    long targetTime = encoder.getTimestamp();

    // The presentation time is scaled around the encoder's current timestamp, not around the first
    // frame.
    long processingTime = applySpeed(targetTime, targetPtsUs);
    final TimestampGate timestampGate = encoder.getTimestampGate();
    if (timestampGate != null) {
      timestampGate.publishTimestamp(processingTime);
    }
    glRenderer.setPresentationTime(processingTime);
    glRenderer.swapBuffers();

    processingTime = applySpeed(firstTimestamp, targetPtsUs);
    return processingTime - firstTimestamp;
  }

  void pauseRecording() {
    encoder.drain();
  }

  /**
   * Returns false without touching GL while the gate has not reached the scaled time. The caller
   * must retry later and must not draw.
   */
  boolean tryRenderFrame(EglCore core, long targetPtsUs) {
    final TimestampGate timestampGate = encoder.getTimestampGate();
    if (timestampGate != null) {
      final long processingTime = applySpeed(encoder.getTimestamp(), targetPtsUs);
      if (!timestampGate.isReached(processingTime)) {
        return false;
      }
    }

    if (glRenderer == null) {
      // The output surface is created once, on the encoder's input surface, and reused until
      // releaseRenderer.
      glRenderer = new EglOutputSurface(core, encoder.getInputSurface(), true);
    }

    return glRenderer.makeCurrent();
  }

  /**
   * Returns null until startRecording has created the encoder.
   */
  public AudioSink getEncoderInfo() {
    return encoder != null ? encoder.getAudioSink() : null;
  }

  public long getTimestamp() {
    return encoder != null ? encoder.getTimestamp() : 0;
  }

  /**
   * Any failure while creating, preparing or starting the encoder goes to errorHandler, and
   * onRecordingStarted is skipped.
   */
  void startRecording() {
    try {
      encoder = new VideoEncoder(
          listener,
          errorHandler,
          new ThreadEncoderFactory(audioSources),
          outputPath,
          new AudioEncodeData(audioSources, Uri.EMPTY),
          null,
          0L,
          speed,
          null,
          outputSize);
      encoder.prepare();
      encoder.start();
      listener.onRecordingStarted(this);
    } catch (Exception e) {
      errorHandler.sendError(e);
    }
  }

  /**
   * Safe to call repeatedly. The next tryRenderFrame builds a new surface.
   */
  public void releaseRenderer() {
    if (glRenderer != null) {
      glRenderer.release();
      glRenderer = null;
    }
  }

  /**
   * Needs the encoder from startRecording; calling it before then throws a NullPointerException.
   */
  void stopRecording() {
    encoder.stop();
  }
}
