/*
 * Defines a wipe that repeats every 1.5 seconds, given to ShaderEffect as shader source with the
 * draw size. Seven vertical bars each slide down, trailed by a green band 0.5 high and the wrapped
 * image; bars further left start later.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effect.ShaderEffect

/**
 * Trace for bar 0: offset = 2cos(0) = 2, so pos_y runs from -2 to 1.5. At progress 1 every bar has
 * pos_y = 1.5, which samples the unshifted image again.
 */
internal class Transition2Renderer(drawSize: Size) : ShaderEffect(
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
    uniform float iTime;

    out vec4 frag_color;

    const int bars = 7;
    const vec4 color_bar = vec4(0.0, 1.0, 0.0, 1.0);

    vec4 transition(vec2 uv)
    {
        vec2 st = texCoordVarying;
        const float duration = 1.5;
        float progress = mod(iTime, duration) / duration;

        float fbars = float(bars);
        float bar_num = floor(uv.x * fbars);

        float offset = cos(bar_num / fbars * 3.141592 * 0.5) * 2.0;

        float path = 0.5 + 1.0 + offset;

        float pos_y = -offset + path * progress;

        vec2 p;
        vec4 c = vec4(0.0, 0.0, 0.0, 1.0);

        if (pos_y < 0.0) {
            c = texture(iChannel0, vec2(uv.x, 1.0 - uv.y));
        } else if (uv.y > pos_y) {
            c = texture(iChannel0, vec2(uv.x, 1.0 - (uv.y - pos_y)));
        } else if (uv.y > (pos_y - 0.5)) {
            c = color_bar;
        } else {
            c = texture(iChannel0, vec2(uv.x, 1.0 - (1.5 - pos_y + uv.y)));
        }

        return c;
    }

    void main()
    {
        frag_color = transition(vec2(texCoordVarying.x, 1.0 - texCoordVarying.y));
    }
""",
    drawSize
)
