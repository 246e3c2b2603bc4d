package com.fenriro.sdk.veui.data;

import android.net.Uri;

import com.fenriro.sdk.core.ui.DismissListener;

/**
 * Provides an interface for sources of selected video.
 */
public interface VideoSourceSelector extends DismissListener {
	/**
	 * Sets the selected video's URI; reset clears the selection state.
	 */
	void setSource(Uri uri);

	void reset();
}
