package com.fenriro.sdk.core.data;

import androidx.lifecycle.LiveData;

/**
 * Holds one draft and exposes it as LiveData for observers.
 */
public interface DraftHolder {

    /**
     * Returns {@link LiveData} that can be used to observe {@link TrackData}.
     */
    LiveData<TrackData> observeDraft();

    /**
     * Sets a draft.
     */
    void setDraft(TrackData data);

    /**
     * Returns a draft.
     */
    TrackData getDraft();

}
