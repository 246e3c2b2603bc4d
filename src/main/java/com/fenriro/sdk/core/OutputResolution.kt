/*
 * Names the ways an output resolution can be chosen: custom, automatic, or a fixed preset that
 * pairs a size with a video bitrate.
 */
package com.fenriro.sdk.core

interface OutputResolution {

    object CustomResolution : OutputResolution

    object AutoResolution : OutputResolution

    /**
     * @param[bitrateBps] - Video bitrate in [bps].
     */
    enum class ResolutionPreset(val size: Int, val bitrateBps: Int) : OutputResolution {
        /**
         * Bitrates are in bits per second, so HD at 4_096_000 bps is 4000 kbit/s.
         */
        VGA240(size = 240, bitrateBps = 1_024_000),
        VGA360(size = 360, bitrateBps = 1_228_800),
        VGA480(size = 480, bitrateBps = 2_048_000),
        QHD540(size = 540, bitrateBps = 2_457_600),
        HD(size = 720, bitrateBps = 4_096_000),
        FHD(size = 1080, bitrateBps = 6_553_600),
        QHD(size = 1440, bitrateBps = 10_485_760),
        UHD(size = 2160, bitrateBps = 20_971_520),
    }
}
