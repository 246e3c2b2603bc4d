/*
 * Pixelates the input texture in fixed 15-pixel blocks, independent of time.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effect.ShaderEffect

/**
 * Block size over iResolution is one block in texture units; flooring by it samples each fragment
 * from its block's corner, e.g. 15/1500 = 0.01 maps 0.237 to 0.23.
 */
internal class PixelStaticRenderer(drawSize: Size) : ShaderEffect(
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
    uniform vec2 iResolution;

    out vec4 frag_color;

    void main()
    {
        vec2 pixel_size = vec2(15.0);
        vec2 dxdy = pixel_size / iResolution;
        vec2 uv = dxdy * floor(texCoordVarying / dxdy);

        frag_color = texture(iChannel0, uv);
    }

""", drawSize
)
