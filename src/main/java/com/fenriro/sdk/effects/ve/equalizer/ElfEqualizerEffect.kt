package com.fenriro.sdk.effects.ve.equalizer

/**
 * Higher voice: resampled at 1.3 of the rate, tempo restored.
 */
class ElfEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "asetrate=44100*1.3,aresample=44100,atempo=0.7692"
}
