package com.fenriro.sdk.effects.remote;

import com.fenriro.sdk.arcloud.data.source.model.RemoteEffectsResponse;

import okhttp3.ResponseBody;

import z.a0.e;
import z.a0.t_2;
import z.a0.u_2;

public interface EffectsApi {
    @e
    Object getRemoteEffects(@u_2 String path,
                            kotlin.e0.d<? super RemoteEffectsResponse> kd);

    /**
     * Yields a raw OkHttp ResponseBody, which whoever receives it must read and close.
     */
    @e
    @t_2
    Object downloadEffectsFile(@u_2 String path,
                               kotlin.e0.d<? super ResponseBody> kd);
}
