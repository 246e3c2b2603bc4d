package com.fenriro.sdk.effects.ve.transitions

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effect.ShaderEffect

/**
 * Draws the incoming clip as it enters: [transition] is the GLSL body of
 * `vec4 transition(vec2 uv)`, which may read `progress` (0 at the start, 1 after durationSec).
 */
internal class TransitionRenderer(
    drawSize: Size,
    private val durationSec: Float,
    transition: String
) : ShaderEffect(VERTEX, FRAGMENT_HEAD + transition + FRAGMENT_TAIL, drawSize) {

    private val uniformProgress = GLES20.glGetUniformLocation(mProgramHandle, "progress")

    override fun setupRender(timestampSeconds: Float) {
        GLES20.glUniform1f(uniformProgress, (timestampSeconds / durationSec).coerceIn(0f, 1f))
    }

    companion object {
        private const val VERTEX = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
"""
        private const val FRAGMENT_HEAD = """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform float progress;
    out vec4 frag_color;

    vec4 frame(vec2 p)
    {
        if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) return vec4(0.0, 0.0, 0.0, 1.0);
        return texture(iChannel0, p);
    }

    vec4 transition(vec2 uv)
    {
"""
        private const val FRAGMENT_TAIL = """
    }

    void main()
    {
        frag_color = transition(texCoordVarying);
    }
"""
        const val FADE = "return mix(vec4(0.0, 0.0, 0.0, 1.0), texture(iChannel0, uv), progress);"

        /** The frame slides in along [dx], [dy] from one frame away. */
        fun scroll(dx: Float, dy: Float) =
            "return frame(uv + vec2($dx, $dy) * (1.0 - progress));"

        /** A fast slide along [dx], [dy] that eases out, blurred along its motion. */
        fun whip(dx: Float, dy: Float) = """
        float t = 1.0 - progress;
        vec2 offset = vec2($dx, $dy) * t * t * t;
        vec4 sum = vec4(0.0);
        for (int i = 0; i < 8; i++) {
            sum += frame(uv + offset * (1.0 + float(i) * 0.05));
        }
        return sum / 8.0;"""

        /** The frame turns one full circle while it grows to full size. */
        const val SPIN = """
        float a = (1.0 - progress) * 6.2831853;
        vec2 c = uv - vec2(0.5);
        vec2 r = vec2(c.x * cos(a) - c.y * sin(a), c.x * sin(a) + c.y * cos(a));
        return frame(vec2(0.5) + r / max(progress, 0.001));"""
    }
}
