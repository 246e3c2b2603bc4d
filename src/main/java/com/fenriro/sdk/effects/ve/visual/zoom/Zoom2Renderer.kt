/*
 * Defines a shader effect that pulls texture samples toward the centre by a pulsing amount that
 * depends on their distance from it.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effect.ShaderEffect

/**
 * The value k rises from −1 toward 0 every half second, so the pull is strongest at the start of
 * each cycle; with d = 0.5 and k = −1, the distance becomes 0.5 × (1 − 0.25) = 0.375.
 */
class Zoom2Renderer(drawSize: Size) : ShaderEffect(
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
    """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform float     iTime;

    out vec4 frag_color;

    void main()
    {
        vec2 uv = texCoordVarying - vec2(0.5);
        
        float d = length(uv);
        float k = fract(iTime * 2.0) - 1.0;

        d = d * (1.0 + k * d * d);
        frag_color = texture(iChannel0, vec2(0.5) + normalize(uv) * d);
    }

""", drawSize
)
