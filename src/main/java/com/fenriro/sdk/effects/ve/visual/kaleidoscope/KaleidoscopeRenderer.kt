/*
 * Mirrors the input into a 2×2 grid in one pass, with a vertex stage that passes coordinates
 * through unchanged.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effect.ShaderEffect

/**
 * Each quadrant samples the doubled coordinate, flipped in x where st.x > 0.5 and in y where st.y
 * < 0.5. For example, st = (0.6, 0.1) gives fract (0.2, 0.2), which is sampled at (0.8, 0.8).
 */
class KaleidoscopeRenderer(drawSize: Size) : ShaderEffect(
    // language=glsl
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
    // language=glsl
    """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    void main()
    {
        vec2 st = texCoordVarying;
        vec2 uv = fract(st * 2.0);
        
        uv.x = st.x > 0.5 ? 1.0 - uv.x : uv.x;
        uv.y = st.y < 0.5 ? 1.0 - uv.y : uv.y;

        frag_color = texture(iChannel0, uv);
    }
""", drawSize
)
