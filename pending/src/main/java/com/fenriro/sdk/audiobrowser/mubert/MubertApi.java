package com.fenriro.sdk.audiobrowser.mubert;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import z.a0.l_2;
import z.a0.t_2;
import z.a0.u_2;

/**
 * Mubert API specification
 */
public interface MubertApi {

    /**
     * Kotlin suspend functions seen from Java: results arrive through the continuation, and the
     * returned Object may be the suspension marker.
     */
    @l_2("RequestTrack")
    Object requestTrack(@z.a0.a RequestTrackRequestParams param, Continuation<? super RequestTrackResponse> continuation);

    @l_2("TrackStatus")
    Object trackStatus(@z.a0.a TrackStatusRequestParams requestParams, Continuation<? super TrackStatusResponse> continuation);

    @l_2("GetPlayMusic")
    Object getPlayMusic(@z.a0.a GetPlayMusicRequestParams requestParams, Continuation<? super GetPlayMusicResponse> continuation);

    /**
     * The caller must close the returned ResponseBody once it has been read.
     */
    @z.a0.e
    @t_2
    Object fetchRaw(@u_2 String url, Continuation<? super ResponseBody> continuation);
}
