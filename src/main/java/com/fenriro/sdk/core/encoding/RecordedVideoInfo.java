/*
 * Value holder for a recording's length and file name, with a fixed-format toString.
 */
package com.fenriro.sdk.core.encoding;

import java.util.Locale;

/**
 * Immutable information about recorded video.
 */
public final class RecordedVideoInfo {

	private final long recordedLength;
	private final String fileName;

	public RecordedVideoInfo(long recordedLength, String fileName) {
		this.recordedLength = recordedLength;
		this.fileName = fileName;
	}

	public final String getFileName() {
		return fileName;
	}

	public final long getRecordedLength() {
		return recordedLength;
	}

	@Override
	public String toString() {
		// Locale.ENGLISH keeps the length's digits ASCII whatever the device locale.
		return String.format(
				Locale.ENGLISH, "RecordedVideoInfo {fileName = %s, recordedLength = %d} ",
				fileName,
				recordedLength
		);
	}

}
