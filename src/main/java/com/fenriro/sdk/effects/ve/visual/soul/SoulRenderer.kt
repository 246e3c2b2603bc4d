/*
 * Overlays a centred, enlarged copy of the input texture that fades as the animation runs. The
 * vertex shader maps each texture coordinate into the sub-rectangle held by the rect uniform, and
 * the fragment shader mixes the plain and sub-rectangle samples by alpha.x. setupRender recomputes
 * both uniforms every frame from the playback time.
 */
package com.fenriro.sdk.effects.ve.visual.soul

import android.opengl.GLES20.glGetUniformLocation
import android.opengl.GLES20.glUniform4f
import android.util.Size
import com.fenriro.sdk.core.effect.EffectParamsBuffer
import com.fenriro.sdk.core.effect.ShaderEffect
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.effects.ve.visual.NativeInterpolator

class SoulRenderer(drawSize: Size) : ShaderEffect(
    """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    uniform vec4 rect;

    out vec2 texCoordVarying;
    out vec2 modifiedTexCoordVarying;

    void main()
    {
        gl_Position = position;
        modifiedTexCoordVarying = rect.xy + texCoord * rect.zw;
        texCoordVarying = texCoord;
    }
""", """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    in vec2 modifiedTexCoordVarying;
    uniform sampler2D iChannel0;
    uniform vec4 alpha;

    out vec4 frag_color;

    void main()
    {
        vec4 result = texture(iChannel0, texCoordVarying);
        vec4 modifiedResult = texture(iChannel0, modifiedTexCoordVarying);
        frag_color = mix(result, modifiedResult, alpha.x);
    }
""", drawSize
) {
    /**
     * Locations are looked up once from mProgramHandle; alpha is a vec4, but the shader reads only
     * its x.
     */
    private val rectUniformLocation = glGetUniformLocation(mProgramHandle, "rect")
    private val alphaUniformLocation = glGetUniformLocation(mProgramHandle, "alpha")

    private val animatorParams: EffectParamsBuffer

    init {
        GlUtils.checkGlError(" Load Soul ")
        animatorParams = EffectParamsBuffer(
            1200,
            0,
            0,
            0,
            10000,
            false
        )

    }

    override fun setupRender(timeSec: Float) {
        // Scale and alpha come from the same animator parameters and time, with end values 1 to 5
        // and 1 to 0, so they change in step.
        val scale = NativeInterpolator.animatedFloatQuadEaseInOut(
            animatorParams, timeSec, 1f, 5f
        )
        val alpha = NativeInterpolator.animatedFloatQuadEaseInOut(
            animatorParams, timeSec, 1f, 0f
        )

        // The sub-rectangle side is the reciprocal of scale, capped at 1; scale 2 gives side 0.5
        // at origin 0.25, showing the middle half enlarged twofold.
        var width = 1f / scale
        var height = width
        width = if (width > 1) 1f else width
        height = if (height > 1) 1f else height
        var x = 0.5f - width * 0.5f
        var y = 0.5f - height * 0.5f
        if (x < 0) {
            x = 0f
        }
        if (y < 0) {
            y = 0f
        }
        if (x + width > 1) {
            x += 1 - (x + width)
        }
        if (y + height > 1) {
            y += 1 - (y + height)
        }
        // rect packs origin then size, matching rect.xy + texCoord * rect.zw in the vertex shader.
        glUniform4f(rectUniformLocation, x, y, width, height)
        // Alpha 1 shows only the zoomed copy, and 0 only the original.
        glUniform4f(alphaUniformLocation, alpha, alpha, alpha, alpha)
    }
}
