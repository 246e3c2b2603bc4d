package com.fenriro.sdk.export;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenriro.sdk.config.VideoInfo;

import java.util.List;

import kotlinx.coroutines.v0;

public interface ResultSource {
    /**
     * Takes the token together with the videos in uris whose results are requested.
     */
    v0<Bundle> requestResults(Parcelable token, List<VideoInfo> uris);
}
