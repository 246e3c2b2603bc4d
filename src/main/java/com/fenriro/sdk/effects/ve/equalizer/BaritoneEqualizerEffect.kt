package com.fenriro.sdk.effects.ve.equalizer

/**
 * Voice a fifth lower: resampled at 0.8 of the rate, tempo restored.
 */
class BaritoneEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "asetrate=44100*0.8,aresample=44100,atempo=1.25"
}
