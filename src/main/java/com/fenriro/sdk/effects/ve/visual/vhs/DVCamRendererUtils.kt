/*
 * Holds the GLSL ES 3.00 sources used by DVCamRenderer and the packed layout of its fixed text.
 * vertex_common passes positions and texture coordinates through unchanged and feeds both fragment
 * shaders. fragment_copy_input samples its texture as is. fragment_effect_dvcam distorts UVs in
 * short time-triggered bursts, mixes in a shifted blue channel, tints horizontal bands, darkens
 * fine vertical lines and applies a colour-fringed vignette. The JvmName makes Java callers see
 * these top-level members on a class named DVCamRendererKt.
 */
@file:JvmName("DVCamRendererKt")

package com.fenriro.sdk.effects.ve.visual.vhs

import org.intellij.lang.annotations.Language

/**
 * Positions are used directly as clip-space coordinates, so the vertex data must already span
 * -1..1.
 */
@Language(value = "GLSL", prefix = "", suffix = "")
internal const val vertex_common: String = "#version 300 es\n" +
        "   in vec3 position;\n" +
        "   in vec2 texCoord;\n" +
        "   out vec2 texCoordVarying;\n" +
        "   void main()\n" +
        "   {\n" +
        "   gl_Position = vec4(position, 1.0);\n" +
        "   texCoordVarying = texCoord;\n" +
        "   }\n"

/**
 * Straight copy with no filtering or colour change; alpha is carried through from the source
 * texture.
 */
@Language(value = "GLSL", prefix = "", suffix = "")
internal const val fragment_copy_input: String = "#version 300 es\n" +
        "    precision lowp float;\n" +
        "    precision lowp sampler2D;\n" +
        "    uniform sampler2D iChannel0;\n" +
        "    \n" +
        "    layout(location = 0) out vec4 frag_color; \n" +
        "    in vec2 texCoordVarying;\n" +
        "    \n" +
        "    void main()\n" +
        "    {\n" +
        "        frag_color = texture(iChannel0, texCoordVarying);\n" +
        "    }\n"

/**
 * glitch1 and glitch2 each count how many of their three periods are in their last 0.05 s, so a
 * sum above 0.5 turns an effect on briefly; for example, glitch1 at t = 1.47 gives mod(1.47, 1.5)
 * ≥ 1.45. square_xy scales UVs to equal pixel units, so 1920x1080 yields 16 by 9 square grid
 * cells. The vignette radius is 1 in the corners; at r = 0.945, red and blue get (0.965 - 0.945) /
 * 0.04 = 0.5 and green gets 0.375, so green fades first and the edges turn magenta.
 */
@Language(value = "GLSL", prefix = "", suffix = "")
internal const val fragment_effect_dvcam: String = "#version 300 es\n" +
        "    precision highp float;\n" +
        "\n" +
        "    uniform sampler2D iChannel0;\n" +
        "\n" +
        "    uniform float iTime;\n" +
        "        \n" +
        "    in vec2 texCoordVarying;\n" +
        "        \n" +
        "    layout(location = 0) out vec4 out_color;\n" +
        "\n" +
        "    float stripes(float t, float e)\n" +
        "    {\n" +
        "        return smoothstep((1.0 - e) / 4.0, (1.0 + e) / 4.0, abs(fract(t) - 0.5));\n" +
        "    }\n" +
        "\n" +
        "    vec2 fuzzy_grid(vec2 c, float e)\n" +
        "    {\n" +
        "        return floor(c) + smoothstep(1.0 - e, 1.0, fract(c));\n" +
        "    }\n" +
        "\n" +
        "    float glitch1(float t)\n" +
        "    {\n" +
        "        float a = 1.5;\n" +
        "        float b = 2.7;\n" +
        "        float c = 3.9;\n" +
        "        return\n" +
        "            step(a - 1.0 / 20.0, mod(t, a))\n" +
        "            +step(b - 1.0 / 20.0, mod(t, b))\n" +
        "            +step(c - 1.0 / 20.0, mod(t, c));\n" +
        "    }\n" +
        "\n" +
        "    float glitch2(float t)\n" +
        "    {\n" +
        "        float a = 1.9;\n" +
        "        float b = 2.9;\n" +
        "        float c = 5.9;\n" +
        "        return\n" +
        "            step(a - 1.0 / 20.0, mod(t, a))\n" +
        "            +step(b - 1.0 / 20.0, mod(t, b))\n" +
        "            +step(c - 1.0 / 20.0, mod(t, c));\n" +
        "    }\n" +
        "\n" +
        "    vec2 hash22(vec2 p)\n" +
        "    {\n" +
        "        p = vec2( dot(p,vec2(127.1,311.7)),\n" +
        "                  dot(p,vec2(269.5,183.3)));\n" +
        "        \n" +
        "        //return normalize(-1.0 + 2.0 * fract(sin(p)*43758.5453123));\n" +
        "        return -1.0 + 2.0 * fract(sin(p)*43758.5453123);\n" +
        "    }\n" +
        "        \n" +
        "    void main()\n" +
        "    {\n" +
        "        vec2 image_size = vec2(textureSize(iChannel0, 0));\n" +
        "        float aspect = image_size.x / image_size.y;\n" +
        "        vec2 square_mult = image_size.x > image_size.y ? vec2(1.0, 1.0 / aspect) : vec2(aspect, 1.0);\n" +
        "        vec2 square_xy = texCoordVarying * square_mult;\n" +
        "        vec2 uv = texCoordVarying;\n" +
        "        \n" +
        "        // squares\n" +
        "        if (glitch1(iTime) > 0.5) {\n" +
        "            vec2 grid_coord = fuzzy_grid(square_xy * 16.0, 0.15) / 16.0;\n" +
        "            grid_coord = grid_coord * (15.0 / 16.0) + 0.5 / 16.0;\n" +
        "            //uv += (texture(u_rand, grid_coord).xy * 2.0 - 1.0) * 0.03;\n" +
        "            uv += (hash22(grid_coord) * 2.0 - 1.0) * 0.03;\n" +
        "        }\n" +
        "\n" +
        "        // blue channel shift\n" +
        "        vec3 c = texture(iChannel0, uv).rgb;\n" +
        "        c.b = mix(c.b, texture(iChannel0, uv + vec2(-0.014, 0.002)).b, 0.35);\n" +
        "\n" +
        "        // yellow-violet\n" +
        "        if (glitch2(iTime) > 0.5) {\n" +
        "            float yv_factor = stripes(uv.y * 5.0, 0.25);\n" +
        "            c.rg = pow(c.rg, mix(\n" +
        "                vec2(1.0, 1.2),\n" +
        "                vec2(0.9, 1.05),\n" +
        "                yv_factor));\n" +
        "        }\n" +
        "\n" +
        "        // vertical lines\n" +
        "        float vline = stripes(square_xy.x * 160.0 + 3.0 * sin(square_xy.y * 12.0), 0.4);\n" +
        "        const float vline_factor = 0.025;\n" +
        "        c *= vline * vline_factor + (1.0 - vline_factor);\n" +
        "\n" +
        "        // vignette\n" +
        "        vec2 xy = texCoordVarying * 2.0 - 1.0;\n" +
        "        xy.x *= aspect;\n" +
        "        float r = length(xy) * inversesqrt(aspect * aspect + 1.0); // circular radius = 1 in the corners\n" +
        "        const float rb0 = 0.965; // radius of RB = 0\n" +
        "        const float rb1 = 0.925; // radius of RB = 1\n" +
        "        const float rbM = -1.0 / (rb0 - rb1);\n" +
        "        const float rbA = rb0 / (rb0 - rb1);\n" +
        "        float rb = clamp(rbM * r + rbA, 0.0, 1.0);\n" +
        "        const float g0 = 0.96; // radius of G = 0\n" +
        "        const float g1 = 0.92; // radius of G = 1\n" +
        "        const float gM = -1.0 / (g0 - g1);\n" +
        "        const float gA = g0 / (g0 - g1);\n" +
        "        float g = clamp(gM * r + gA, 0.0, 1.0);\n" +
        "        vec3 vignette = vec3(rb, g, rb);\n" +
        "        c *= vignette;\n" +
        "\n" +
        "        out_color = vec4(c, 1.0);\n" +
        "    }    \n"

/**
 * Returns the packed cells for the text drawn at fixed grid positions every frame. Because
 * getSymbolsSize keeps widths at least 24 and heights at least 12, the smallest starting column is
 * 24 - 16 = 8 and the lowest row index is 12 - 6 = 6, so no field goes negative.
 */
internal fun getConstText(symbolsW: Int, symbolsH: Int): IntArray {
    return ArrayList<Int>().apply {
        // Starts 3 columns left of the timecode column (symbolsW - 13), on the same row 2.
        print("", symbolsW - 13 - 3, 2, this)
        print("", symbolsW - 10, 3, this)

        // Three consecutive rows ending at row symbolsH - 4, all starting at column 2.
        print("", 2, symbolsH - 6, this)
        print("", 2, symbolsH - 5, this)
        print("", 2, symbolsH - 4, this)
    }.toIntArray()
}
