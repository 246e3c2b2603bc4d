package com.fenriro.sdk.effects.ve.equalizer

/**
 * Much lower voice: resampled at 0.6 of the rate, tempo restored.
 */
class GiantEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "asetrate=44100*0.6,aresample=44100,atempo=1.6667"
}
