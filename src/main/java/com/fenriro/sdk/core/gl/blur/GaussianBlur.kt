/*
 * Blurs a texture by alternating horizontal and vertical BlurPass draws through a chain of smaller
 * and smaller offscreen framebuffers, then draws the last result into the caller's framebuffer at
 * full size. The radius sets both the number of horizontal/vertical pass pairs and the Gaussian
 * kernel width. Kernels are built once per size and cached. Intermediate framebuffers are created
 * lazily and kept until release.
 */
package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.gl.blur.GaussianKernel.Kernel
import com.fenriro.sdk.core.media2.Releasable
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * GPU accelerated Gaussian blur using down-scaling and kernel approximation.
 */
class GaussianBlur(
    externalTexture: Boolean,
    private val drawWidth: Int,
    private val drawHeight: Int
) : Releasable {
    companion object {
        /**
         * Shared by every GaussianBlur instance and keyed by kernel size, so each size runs the
         * sigma search only once.
         */
        private val kernelCache = mutableMapOf<Int, Kernel>()
        /**
         * Evaluates to 5. This caps the pass pairs at five and sizes the framebuffer array at ten.
         */
        private val maxRadius = ceil(5f).toInt()
    }

    /**
     * With an external source there are two passes: the first samples the OES texture and the
     * second samples ordinary intermediate textures. Otherwise the one pass serves as both first
     * and last.
     */
    private val passes = listOfNotNull(
        if (externalTexture) BlurPass(true) else null,
        BlurPass(false)
    )
    private val copier = GlDrawer(false)
    private val textures = arrayOfNulls<Framebuffer>(maxRadius * 2)
    private val texelSize = FloatArray(2)

    /**
     * Gives about one step per 0.2 of radius, at least 1. For radius 0.5, i goes 0.3, 0.1, −0.1,
     * so steps = 3. Radius 0 gives 1, and radius 1.0 or more hits the cap of 5.
     */
    private fun stepsFor(radius: Float): Int {
        var steps = 1
        var i = radius
        while (true) {
            i -= 0.2f
            if (!(i > 0.01)) break
            steps++
        }
        return steps.coerceAtMost(maxRadius)
    }

    /**
     * Radius 0.5 gives spanFor(8) = 31, which yields 8 shader steps. Radius 1.0 gives spanFor(16)
     * = 63, which yields 16 steps, equal to BlurPass's array size.
     */
    private fun kernelFor(radius: Float): Kernel? {
        val kernelSize = GaussianKernel.spanFor(
            (16 * radius).roundToInt().coerceAtLeast(1)
        )

        if (!kernelCache.containsKey(kernelSize)) {
            kernelCache[kernelSize] = GaussianKernel.buildKernel(kernelSize) ?: return null
        }

        return kernelCache[kernelSize]
    }

    fun textureFor(index: Int): Framebuffer {
        val texture = textures[index]
        // Indices 0–1 are at 1/2 scale, 2–3 at 1/4, 4–5 at 1/8 and so on, so each
        // horizontal/vertical pair runs at half the previous pair's resolution. Integer division
        // rounds down.
        val scaleFactor = 2.0.pow((index / 2) + 1).toInt()
        val expectedWidth = drawWidth / scaleFactor
        val expectedHeight = drawHeight / scaleFactor

        // A cached framebuffer whose size no longer matches is released before it is replaced.
        if ((texture == null) || (texture.width != expectedWidth) || (texture.height != expectedHeight)) {
            texture?.release()
            textures[index] = Framebuffer.create(expectedWidth, expectedHeight)
        }

        return requireNotNull(textures[index])
    }

    /**
     * Blur an input texture and write the contents to the target framebuffer.
     */
    fun blur(
        texture: Int,
        framebuffer: Int,
        radius: Float,
        flipped: Boolean,
        vertexMatrix: FloatArray,
        textureMatrix: FloatArray,
    ) {
        val steps = stepsFor(radius)
        val kernel = kernelFor(radius) ?: return
        // Always even, so the last pass (which the final copy reads) is a vertical pass.
        val passes = steps * 2

        for (i in 0 until passes) {
            val buffer = textureFor(index = i)

            GlUtils.bindFramebuffer(buffer.framebufferId, buffer.width, buffer.height)

            texelSize.apply {
                // Even indices blur horizontally and odd indices blur vertically. The step size
                // comes from the destination buffer, so when the source is the previous,
                // twice-as-large pair's output, one step covers two source texels.
                this[0] = if (i % 2 == 0) (1.0f / buffer.width) else 0.0f
                this[1] = if (i % 2 == 0) 0.0f else (1.0f / buffer.height)
            }

            // Only the first pass reads the caller's texture and honours flipped and the matrices.
            // Later passes read the previous buffer with default coordinates and identity
            // matrices.
            if (i == 0) {
                this.passes.first().draw(
                    texture = texture,
                    texelSize = texelSize,
                    weights = kernel.weights,
                    offsets = kernel.offsets,
                    flipped = flipped,
                    vertexMatrix = vertexMatrix,
                    textureMatrix = textureMatrix
                )
            } else {
                this.passes.last().draw(
                    texture = textureFor(index = i - 1).textureId,
                    texelSize = texelSize,
                    weights = kernel.weights,
                    offsets = kernel.offsets,
                    flipped = false,
                )
            }
        }

        // Switches back to the caller's framebuffer over the full draw size before the reduced
        // result is drawn onto it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        GLES20.glViewport(0, 0, drawWidth, drawHeight)

        copier.draw(texture = textureFor(index = passes - 1).textureId)
    }

    /**
     * Nulls each slot after releasing it, so textureFor would create fresh framebuffers.
     */
    override fun release() {
        for (i in textures.indices) {
            textures[i]?.release()
            textures[i] = null
        }
        passes.forEach { it.release() }
        copier.release()
    }
}
