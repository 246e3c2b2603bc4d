/*
 * Asynchronous request that, given a parcelable token and a list of video infos, yields a Bundle
 * of results through a coroutine Deferred.
 */
package com.fenriro.sdk.export;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenriro.sdk.config.VideoInfo;

import java.util.List;

import kotlinx.coroutines.Deferred;

public interface ResultSource {
    Deferred<Bundle> requestResults(Parcelable token, List<VideoInfo> uris);
}
