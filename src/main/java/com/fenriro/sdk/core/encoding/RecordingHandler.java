/*
 * Relays recording events to a listener on the thread of this Handler's Looper. Each event is a
 * message code from 1 to 7, with its arguments in arg1, arg2 or obj, and handleMessage decodes the
 * code into the matching callback. Frame data alone bypasses the queue. The listener is held
 * weakly, so once it is collected, queued messages are dropped silently.
 */
package com.fenriro.sdk.core.encoding;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class RecordingHandler extends Handler {

  private final WeakReference<RecordingListener> listenerRef;

	/**
	 * Binds to the calling thread's Looper, so it must be built on a thread that has one;
	 * Android's Handler throws otherwise.
	 */
	public RecordingHandler(RecordingListener listener) {
    this.listenerRef = new WeakReference<>(listener);
  }

  public final void sendStop() {
    sendMessage(obtainMessage(4));
  }

  public void sendFrameCount(int frameCount) {
    sendMessage(obtainMessage(6, frameCount, 0));
  }

  public final void sendError(Exception exception) {
    sendMessage(obtainMessage(7, exception));
  }

  public final void sendFileSaved(String fileUri) {
    sendMessage(obtainMessage(3, fileUri));
  }

  public final void sendBuffer(ByteBuffer buffer, int encodedType, int pts) {
    sendMessage(obtainMessage(5, encodedType, pts, buffer));
  }

  /**
   * Calls the listener directly on the caller's thread, and returns true whether or not a listener
   * is still present.
   */
  public final boolean dispatchFrameData(int width, int height, int textureID, long timestampNs, float[]
	  textureMatrix) {
    final RecordingListener listener = listenerRef.get();
    if(listener != null) {
      listener.onFrameData(width, height, textureID, timestampNs, textureMatrix);
    }

    return true;
  }

  public final boolean sendVideoInfo(RecordedVideoInfo info) {
    return sendMessage(obtainMessage(2, info));
  }

  public final boolean sendStart(int result) {
    return sendMessage(obtainMessage(1, result, 0));
  }

	@Override
	public void handleMessage(final Message msg) {
		final RecordingListener listener = listenerRef.get();
		if(listener != null) {
			switch (msg.what) {
				case 1:
					listener.onStarted(msg.arg1);
					break;
				case 2:
					listener.onVideoInfo((RecordedVideoInfo)msg.obj);
					break;
				case 3:
					listener.onFileSaved((String)msg.obj);
					break;
				case 4:
					listener.onStopped();
					break;
				case 5:
					listener.onBufferReady((ByteBuffer)msg.obj, msg.arg1, msg.arg2);
					break;
				case 6:
					listener.onFrameCount(msg.arg1);
					break;
				case 7:
					listener.onError((Exception)msg.obj);
					break;
				default:
					// Codes outside 1–7 are only logged.
					Log.w("RecordingHandler", "Unknown msg: " + msg.what);
					break;
			}
		}
	}

}
