/*
 * Contract for showing a dialog, chosen by an int type, over a weakly held activity, using the
 * video ranges and music track data.
 */
package com.fenriro.sdk.veui.data;

import androidx.appcompat.app.AppCompatActivity;

import com.fenriro.sdk.core.data.TrackData;
import com.fenriro.sdk.editor.info.VideoRangeList;

import java.lang.ref.WeakReference;
import java.util.List;

public interface DialogPresenter {
	void showDialog(
		int dialogType,
		WeakReference<AppCompatActivity> activity,
		VideoRangeList videoRangeList,
		List<TrackData> musicTrackDataList
	);
}
