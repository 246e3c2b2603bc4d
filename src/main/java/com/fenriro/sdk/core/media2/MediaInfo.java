package com.fenriro.sdk.core.media2;

import android.net.Uri;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.media.PickerSource;

/**
 * Describes one picked media item: path and Uri, timing, speed, rotation and picker source type.
 */
public interface MediaInfo {
    String getPath();

    long getDuration();

    Rotation getRotation();

    long getStartTime();

    long getEndTime();

    float getSpeed();

    Uri getUri();

    PickerSource getType();
}
