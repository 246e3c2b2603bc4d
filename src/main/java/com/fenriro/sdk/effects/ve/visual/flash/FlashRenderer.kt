/*
 * Brightens each frame with a flash. The fragment shader adds a color uniform to the sampled
 * texture, scaled per pixel by a falloff around a light point. setupRender derives the intensity
 * from the frame time, picks a light point with a time-seeded random source and uploads both
 * uniforms.
 */
package com.fenriro.sdk.effects.ve.visual.flash

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effect.EffectParamsBuffer
import com.fenriro.sdk.core.effect.ShaderEffect
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.effects.ve.visual.NativeInterpolator
import java.util.Random

class FlashRenderer(
    drawSize: Size
) : ShaderEffect(
    // language=GLSL
    """#version 300 es
   in vec4 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
      gl_Position = position;
      texCoordVarying = texCoord;
   }
""",
    // language=GLSL
    """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform highp vec4 color;
    uniform highp vec4 pointOfLight;
    in highp vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        highp vec2 lightDir = pointOfLight.xy - texCoordVarying;
        highp float factor2 = clamp((10.0 * pointOfLight.z - dot(lightDir, lightDir)), 0.0, 1.0);
        frag_color = texture(iChannel0, texCoordVarying) + factor2 * color;
    }
""",
    drawSize
) {
    private val rand = Random()

    /**
     * Looked up once, after the superclass constructor has built mProgramHandle. A name missing
     * from the linked program gives -1, which glUniform calls ignore.
     */
    private val uniformColor: Int = GLES20.glGetUniformLocation(mProgramHandle, "color")
    private val uniformPoint: Int = GLES20.glGetUniformLocation(mProgramHandle, "pointOfLight")

    /**
     * Kotlin runs initializers in declaration order, so this check runs after both lookups and
     * before animatorParams is built.
     */
    init {
        GlUtils.checkGlError(" Load Flash ")
    }

    private val animatorParams = EffectParamsBuffer(
        150,
        0,
        0,
        500,
        10_000,
        false
    )

    override fun setupRender(timeSec: Float) {
        // The intensity for this time, with 0.0 and 0.7 passed as the value range. The same value
        // fills all four color channels below, alpha included.
        val flash = NativeInterpolator.animatedFloatExpoEaseInOut(
            animatorParams,
            timeSec,
            0.0f,
            0.7f
        )
        // Random but from seeds
        rand.setSeed((timeSec * 1000000).toLong())

        // The seed is the time in microseconds, for example 1.5 s gives 1500000, so the same
        // timeSec always gives the same x and y. x lies in [0, 2) and y in [0, 255).
        val x = rand.nextFloat() * 2
        val y = rand.nextFloat() * 255

        GLES20.glUniform4f(
            uniformColor,
            flash,
            flash,
            flash,
            flash
        )
        // The shader reads .xy as the light position, which stays on texture row 0, and computes
        // factor = clamp(10*z - d², 0, 1). The largest d² is 5, so any y of 0.5 or more lights
        // every pixel fully. With y = 0.3, pixels with d² up to 2 are fully lit and the light
        // fades to zero at d² = 3.
        GLES20.glUniform4f(uniformPoint, x, 0.0f, y, 0.0f)
    }
}
