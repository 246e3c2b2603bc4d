package com.fenriro.sdk.core

/**
 * @return `true` if portrait else `false` for landscape.
 */
fun AspectRatio.isPortrait() = aspect < 1.0

/**
 * Applies orientation to [AspectRatio]
 * @param isPortrait `true` if portrait else `false` for landscape
 */
fun AspectRatio.applyOrientation(isPortrait: Boolean): AspectRatio {
    // if current aspect ratio is portrait and portrait was requested OR current aspect ratio is landscape and
    // landscape was requested return the same AspectRatio. Otherwise return AspectRatio with reciprocal ratio.
    return if (this.isPortrait() && isPortrait || !this.isPortrait() && !isPortrait) {
        // A square ratio of 1.0 counts as landscape, so requesting portrait returns 1 / 1.0, which
        // is still 1.0.
        this
    } else AspectRatio(1 / aspect)
}
