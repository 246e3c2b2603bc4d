/*
 * Builds one-dimensional Gaussian kernels in the paired-offset form that BlurPass consumes. A
 * search finds the sigma whose edge weight just passes a size-based threshold. Half the resulting
 * weights, from the centre outward, are then merged two at a time into one weight and a fractional
 * offset per shader step.
 */
package com.fenriro.sdk.core.gl.blur

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sqrt

internal object GaussianKernel {

    class Kernel(val weights: FloatArray, val offsets: FloatArray)

    private fun computeWeights(sigma: Double, size: Int): FloatArray {
        val filterHalfWidth = size / 2
        val sigmaSquared: Double = sigma * sigma
        val halfWidthSquared = filterHalfWidth * filterHalfWidth
        val norm: Double = 2 * PI * sigmaSquared
        val weights = FloatArray(size)
        for (index in 0 until size) {
            val x = index - filterHalfWidth
            // After normalisation the constant factors and the halfWidthSquared term cancel. The
            // square root of the exponent then leaves weights proportional to exp(−x²/(4σ²)), a
            // Gaussian with sigma σ√2.
            val expFactor: Double = exp((x * x + halfWidthSquared) * -0.5 / sigmaSquared) / norm
            weights[index] = sqrt(expFactor).toFloat()
        }

        // Normalize values so the sum equals 1.0:
        val sum = weights.sum()
        for (i in weights.indices) {
            weights[i] /= sum
        }
        return weights
    }

    /**
     * Raises sigma in steps of 1 until the outermost weight exceeds 0.02/size. It then backs off
     * one step and refines with steps of 0.1 and then 0.01, returning the weights at that point.
     * If sigma reaches 1000 first, it returns an empty array.
     */
    private fun findSigma(size: Int): FloatArray {
        val sigmaP = 0.02
        val threshold: Double = sigmaP / size
        var fWeights: FloatArray
        var sigma = 1.0
        var increment = 1.0
        while (sigma < 1000) {
            fWeights = computeWeights(sigma, size)
            if (fWeights[0] > threshold) {
                if (increment > 0.02) {
                    sigma -= increment
                    increment *= 0.1
                } else {
                    return fWeights
                }
            }
            sigma += increment
        }
        return floatArrayOf()
    }

    /**
     * 4r − 1 is always odd and (4r − 1)/2 + 1 = 2r is even, so buildKernel accepts every result
     * and returns r steps.
     */
    fun spanFor(radius: Int): Int {
        return 4 * radius - 1
    }

    fun buildKernel(size: Int): Kernel? {
        // Requires an odd size and an even half-plus-centre count, so the weights divide evenly
        // into pairs.
        if (size % 2 != 1) return null
        val extendedSize = (size / 2) + 1
        if (extendedSize % 2 != 0) return null

        val fWeights = findSigma(size)
        val firstHalf = FloatArray(extendedSize)
        for (i in firstHalf.indices) {
            firstHalf[i] = fWeights[i]
        }

        // The centre is halved because the shader fetches at both +offset and −offset, and each
        // fetch picks up half the centre. After reversing, index 0 is this halved centre.
        firstHalf[firstHalf.lastIndex] /= 2f
        val weights = firstHalf.reversedArray()

        val fWeights2 = FloatArray(weights.size / 2)
        for (i in fWeights2.indices) {
            val p0 = 2 * i
            val p1 = p0 + 1
            fWeights2[i] = weights[p0] + weights[p1]
        }

        val fOffsets = FloatArray(weights.size / 2)
        for (i2 in fOffsets.indices) {
            val p1 = 2 * i2 + 1
            // For size 7 the weights [c/2, w1, w2, w3] give offsets w1/(c/2 + w1) and 2 + w3/(w2 +
            // w3). Each offset lies between its two taps, in proportion to their weights.
            fOffsets[i2] = i2 * 2f + weights[p1] / fWeights2[i2]
        }

        return Kernel(
            weights = fWeights2,
            offsets = fOffsets
        )
    }
}
