package com.fenriro.sdk.effects.ve.equalizer

/**
 * One echo 60 ms behind the source.
 */
class EchoEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "aecho=0.8:0.88:60:0.4"
}
