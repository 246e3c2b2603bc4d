/*
 * Contract for a recorder that records to a file and can stop after a set duration with a
 * callback. It exposes the sample rate and channel count and reports errors to a listener.
 */
package com.fenriro.sdk.veui.data;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AudioRecorder {
	void start();

	boolean isRecording();

	File getFile();

	void scheduleStop(long duration, Function0<Unit> onStop);

	int getSampleRate();

	int getChannels();

	void release();

	void setErrorListener(RecorderErrorListener l);

	byte[] readBuffer();
}
