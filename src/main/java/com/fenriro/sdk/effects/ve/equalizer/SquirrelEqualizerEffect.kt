package com.fenriro.sdk.effects.ve.equalizer

/**
 * Very high voice: resampled at 1.6 of the rate, tempo restored.
 */
class SquirrelEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "asetrate=44100*1.6,aresample=44100,atempo=0.625"
}
