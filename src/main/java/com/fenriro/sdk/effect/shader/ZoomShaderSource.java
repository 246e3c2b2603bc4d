/*
 * Produces the text of a GLSL ES 3.0 fragment shader that samples the texture through coordinates
 * scaled about the centre (0.5, 0.5) by a factor that changes linearly with the iTime uniform. The
 * three integers are written into the source as float literals, so each combination gives
 * different shader text.
 */
package com.fenriro.sdk.effect.shader;

/**
 * Builds a GLSL fragment shader that zooms the input texture over time.
 */
public final class ZoomShaderSource {

    static final String buildShaderSource(int directionMove, int zoomDuration, int maxZoom) {
        // Appending ".0" turns each integer into a GLSL float literal, because GLSL ES does not
        // implicitly convert int to float.
        String directionMoveS = directionMove + ".0";
        String zoomDurationMs = zoomDuration + ".0";
        // maxZoom is a percentage: 50 becomes "50.0 / 100.0", which is 0.5 in the shader.
        String zoomMax = maxZoom + ".0 / 100.0";
        // With maxZoom 50 and directionMove 1, the divisor grows from 1.0 to 1.5 when iTime
        // reaches zoomDuration, magnifying the centre 1.5 times. With directionMove -1 it starts
        // at 1.5 and falls to 1.0, zooming out. With 0 it stays at 1.5.
        String ZOOM_PIXEL_SHADER = "#version 300 es\n" +
                "    precision highp float;\n" +
                "\n" +
                "    uniform float iTime;\n" +
                "    uniform sampler2D iChannel0;\n" +
                "\n" +
                "    in vec2 texCoordVarying;\n" +
                "    out vec4 frag_color;\n" +
                "\n" +
                "    void main()\n" +
                "    {\n" +
                "    \n" +
                "        float timeMove = " + zoomDurationMs + ";\n" +
                "        float directionMove = " + directionMoveS + ";\n" +
                "        float zoomMax = " + zoomMax + ";\n" +
                "        float zoomStart = directionMove > 0.0 ? 1.0 : 1.0 + zoomMax;   \n" +
                "        float zoom = iTime / timeMove * zoomMax;\n" +
                "        vec2 uv = (texCoordVarying - 0.5) / (zoomStart + directionMove * zoom) + 0.5;\n" +
                "        frag_color = texture(iChannel0, uv);\n" +
                "    }\n";
        return ZOOM_PIXEL_SHADER;
    }
}
