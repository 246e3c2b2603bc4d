package com.fenriro.sdk.effects.ve.equalizer

/**
 * Pitch wobbling seven times a second.
 */
class VibratoEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "vibrato=f=7:d=0.5"
}
