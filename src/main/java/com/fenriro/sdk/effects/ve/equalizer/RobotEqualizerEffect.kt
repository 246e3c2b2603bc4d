package com.fenriro.sdk.effects.ve.equalizer

/**
 * Robot voice: every FFT bin keeps its magnitude and loses its phase.
 */
class RobotEqualizerEffect : BaseEqualizerEffect() {

    override fun getFilterGraph(): String = "afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75"
}
