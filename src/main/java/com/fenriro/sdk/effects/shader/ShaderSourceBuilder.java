package com.fenriro.sdk.effects.shader;

public final class ShaderSourceBuilder {

    /**
     * Create shader source code with variable values
     *
     * @param direction  direction of the move, positive or not
     * @param duration   duration effect
     * @param distortion shift of the video stream, in percent
     * @return shader source
     */
    static final String buildShaderSource(int direction, int duration, int distortion) {

        // Each int is written as a literal with ".0" appended, so -1 gives "-1.0". Direction 0
        // counts as not positive. A duration of 0 divides by zero. For duration 2, distortion 20,
        // direction 1 and iTime 1: shiftMax 0.2, pos 0.1, x -0.1, horizontal shift -0.05.
        return (
                "#version 300 es\n" +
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
                        "        float timeShift = " + duration + ".0;\n" +
                        "        float directionMove = " + direction + ".0;\n" +
                        "        float shiftMax = " + distortion + ".0 / 100.0;\n" +
                        "        float pos = iTime / timeShift * shiftMax;\n" +
                        "        float x = directionMove > 0.0 ? pos - shiftMax : shiftMax - pos;\n" +
                        "        vec2 shift = vec2(x / 2.0, 0.0);\n" +
                        "        vec2 uv = (texCoordVarying - 0.5) / (1.0 + shiftMax) + 0.5;\n" +
                        "        frag_color = texture(iChannel0, uv + shift);\n" +
                        "    }\n"

        );
    }

}
