package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

@Keep
public enum ConsistencyMode
{
    /*
     * Consistency mode when headless EffectPlayer API call
     * blocks the caller thread until effect player processing
     * is finished.
     */
    SYNCHRONOUS,
    /*
     * Consistency mode when headless EffectPlayer API call
     * blocks the caller thread until effect player processing
     * is finished only when effect is loaded to current render
     * target, otherwise call is non blocking.
     * */
    SYNCHRONOUS_WHEN_EFFECT_LOADED,
    /*
     * Consistency mode when headless EffectPlayer API call
     * is non blocking and queues processing, but when call
     * returns out values may be not actual.
     * */
    ASYNCHRONOUS_INCONSISTENT,
    /*
     * Consistency mode when headless EffectPlayer API call
     * is non blocking and queues processing, and if call
     * returns out values may be dropped.
     * */
    ASYNCHRONOUS_CONSISTENT,
}
