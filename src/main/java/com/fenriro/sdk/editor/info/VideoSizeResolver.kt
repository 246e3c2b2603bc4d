/*
 * Turns a resolution preset and an aspect ratio into an output Size with even dimensions, after
 * first capping the preset according to the editor license. computeSize treats the preset's size
 * as the base dimension and fits the aspect ratio around it. It substitutes the provider's ratio
 * when the requested one is zero. For ratios outside the range 0.5 to 2, or when a dimension
 * rounds to zero, it uses the provider's ratio in the requested orientation instead.
 */
package com.fenriro.sdk.editor.info

import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.OutputResolution.ResolutionPreset
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.applyOrientation
import com.fenriro.sdk.core.isPortrait
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlin.math.roundToInt

internal class VideoSizeResolver(
        private val aspectRatioProvider: AspectRatioProvider
) : SizeResolver {

    private fun makeEven(intValue: Int): Int {
        // Odd values are rounded up by one, so 721 becomes 722.
        return if (intValue % 2 == 1) intValue + 1 else intValue
    }

    private fun computeSize(d: Int, ar: AspectRatio): Size {
        var dHeight = d.toDouble()
        val aspect = ar.aspect
        // A zero aspect is replaced by the aspect ratio supplied by the provider.
        var aspectRatio = if (aspect == 0.0) {
            aspectRatioProvider.provide().aspect
        } else {
            aspect
        }

        // Size for the provider's aspect ratio in the orientation of the requested one
        val fallback by lazy(LazyThreadSafetyMode.NONE) {
           // The delegate is lazy, so this recursive call runs only on the branches that read
           // fallback.
           computeSize(d, aspectRatioProvider.provide().applyOrientation(ar.isPortrait()))
        }

        var dWidth: Double
        // For ratios between 0.5 and 1, width is d and height is d divided by the ratio: d 720
        // with 0.5625 gives 720x1280. From 1 up to 2, height is d and width is d times the ratio:
        // 1.7778 gives 1280x720, and 1 gives a square.
        if (aspectRatio > 0.5) {
            if (aspectRatio < 1) {
                dWidth = dHeight
                dHeight /= aspectRatio
            } else if (aspectRatio < 2) {
                dWidth = dHeight * aspectRatio
            } else {
                // For ratios of 2 or more, width comes from the fallback and height is that width
                // divided by the ratio.
                dWidth = fallback.width.toDouble()
                dHeight = dWidth
                dHeight /= aspectRatio
            }
        } else {
            // For ratios of 0.5 or less, height comes from the fallback and width is that height
            // times the ratio.
            dHeight = fallback.height.toDouble()
            dWidth = dHeight * aspectRatio
        }

        dWidth = makeEven(dWidth.roundToInt()).toDouble()
        dHeight = makeEven(dHeight.roundToInt()).toDouble()

        // If rounding leaves a zero dimension, for example from a very small ratio, the fallback
        // size is returned as is.
        return if (dHeight.toInt() == 0 || dWidth.toInt() == 0){
            fallback
        }else{
            Size(dWidth.toInt(), dHeight.toInt())
        }
    }

    private fun hasFullAccess(): Boolean {
        return EditorLicenseManager.license.supportsFHD
    }

    private fun clampResolution(resolution: ResolutionPreset): ResolutionPreset {
        // An expired time bomb forces VGA360, whatever the request or license.
        if (EditorLicenseManager.isTimeBombExpired()) {
            return ResolutionPreset.VGA360
        }
        return if (hasFullAccess()) {
            resolution
        } else {
            // Without FHD support the preset is capped at HD, which relies on the ordering of
            // ResolutionPreset values.
            minOf(resolution, ResolutionPreset.HD)
        }
    }

    override fun getSizeForAspect(resolution: ResolutionPreset, aspectRatio: AspectRatio): Size {
        return computeSize(clampResolution(resolution).size, aspectRatio)
    }

    /**
     * Returns the preset that is actually used once license clamping is applied.
     */
    override fun getResolutionFor(resolution: ResolutionPreset): ResolutionPreset =
            clampResolution(resolution)
}
