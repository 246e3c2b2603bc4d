/*
 * Read-only description of one media track: its URI, filter graph source, start and end times,
 * duration, speed, offset and parcelable UUID.
 */
package com.fenriro.sdk.effect.track;

import android.net.Uri;
import android.os.ParcelUuid;

import com.fenriro.sdk.core.effect.FilterGraphProvider;

public interface TrackInfo {

    long getStartTime();

    long getEndTime();

    Uri getUri();

    FilterGraphProvider getSource();

    long getDuration();

    float getSpeed();

    long getOffset();

    ParcelUuid getUuid();
}
