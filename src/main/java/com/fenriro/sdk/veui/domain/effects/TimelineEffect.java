package com.fenriro.sdk.veui.domain.effects;

import android.os.ParcelUuid;

/**
 * A timeline item placed by its start and end times and a layer index.
 */
public interface TimelineEffect {
    ParcelUuid getUuid();
    long getStartTime();
    long getEndTime();
    int getLayerIndex();
}
