/*
 * Applies a vertical pixel-sort glitch in three full-screen passes per frame. The input is reduced
 * to one brightness channel. Each pixel then gets a destination row inside its column run, which
 * ends at pixels brighter than a cutoff, ordered by brightness. The last pass fills each output
 * pixel with the input pixel whose destination lands on its row. The constructor defaults create
 * every GL object and release frees them, so both need the GL context current.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.opengl.GLES30
import com.fenriro.sdk.core.effect.BaseEffectRenderer
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import java.nio.FloatBuffer

/**
 * Default arguments are evaluated in order and each one issues GL calls. Programs, uniform
 * locations, framebuffers and the quad buffer therefore all exist before error is computed, so
 * that check covers the whole setup.
 */
internal class Glitch3Renderer @JvmOverloads constructor(
    private val rW: Int,
    private val rH: Int,

    private val progRank: Int = GlUtils.createProgram(VERTEX_SHADER, FRAG_RANKS),
    private val p0Position: Int = GLES30.glGetAttribLocation(progRank, "position"),
    private val p0Sampler: Int = GLES30.glGetUniformLocation(progRank, "source_texture"),
    private val p0Resolution: Int = GLES30.glGetUniformLocation(progRank, "u_resolution"),

    private val progPixelSort: Int = GlUtils.createProgram(VERTEX_SHADER, FRAG_PIXEL_SORT),

    private val p1Position: Int = GLES30.glGetAttribLocation(progPixelSort, "position"),
    private val p1Sampler: Int = GLES30.glGetUniformLocation(progPixelSort, "source_texture"),
    private val p1SamplerRank: Int = GLES30.glGetUniformLocation(progPixelSort, "rank_position_sampler"),
    private val p1Resolution: Int = GLES30.glGetUniformLocation(progPixelSort, "u_resolution"),

    private val progBrightness: Int = GlUtils.createProgram(VERTEX_SHADER, FRAG_BRIGHTNESS),
    private val progBrightnessPosition: Int = GLES30.glGetAttribLocation(progBrightness, "position"),
    private val progBrightnessSampler: Int = GLES30.glGetUniformLocation(progBrightness, "source_texture"),

    private val fboRank: Framebuffer = Framebuffer.prepareFrameBufferFloat(
        rW,
        rH
    ),

    private val fboBrightness: Framebuffer = Framebuffer.prepareFrameBufferByte(
        rW,
        rH
    ),

    private val vbo: Int = GlUtils.createVertexBuffer(BaseEffectRenderer.RECTANGLE_VERTEX),

    private val error: Int = GlUtils.checkGlErrorAndReturn("Glitch3Renderer")
) : EffectRenderer {

    // Frees only what the constructor created; the input texture and output framebuffer passed to
    // render stay owned by the caller.
    override fun release() {
        fboRank.release()
        fboBrightness.release()
        GlUtils.deleteBuffers(vbo)
        GlUtils.deletePrograms(progRank, progPixelSort, progBrightness)
    }

    // The passes must run in this order because each one samples the previous pass's target, and
    // the sort also samples the untouched input. Each pass draws an rW by rH viewport, so output
    // should be a framebuffer of that size.
    override fun render(input: Int, output: Int, params: FloatBuffer, timeLocalSec: Float, timeGlobalSec: Float) {

        // Brightness pass: input -> fboBrightness
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboBrightness.framebufferId)
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(progBrightness)
        GlUtils.bindVertexAttrib3(vbo, progBrightnessPosition)
        GlUtils.bindTextureUnit(0, progBrightnessSampler, input, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(progBrightnessPosition)

        // Rank pass: brightness -> fboRank
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboRank.framebufferId)
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(progRank)
        GlUtils.bindVertexAttrib3(vbo, p0Position)
        GLES30.glUniform2f(p0Resolution, rW.toFloat(), rH.toFloat())
        GlUtils.bindTextureUnit(0, p0Sampler, fboBrightness.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(p0Position)

        // Pixel sort pass: input + ranks -> output
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, output)
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(progPixelSort)
        GlUtils.bindVertexAttrib3(vbo, p1Position)
        GLES30.glUniform2f(p1Resolution, rW.toFloat(), rH.toFloat())
        GlUtils.bindTextureUnit(0, p1Sampler, input, false)
        // The rank target uses unit 1 so it can be read alongside the input on unit 0 in the same
        // draw.
        GlUtils.bindTextureUnit(1, p1SamplerRank, fboRank.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(p1Position)

        // Unbinding the buffer and program leaves none of this renderer's state for whatever draws
        // next.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glUseProgram(0)
    }

    companion object {

        /**
         * Derives texture coordinates from the quad's clip-space corners: x = -1 maps to 0 and x =
         * 1 maps to 1. The single position buffer is therefore all each pass needs.
         */
        private const val VERTEX_SHADER = """#version 300 es

    in vec3 position;
    out vec2 v_tex_coord;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        v_tex_coord = gl_Position.xy * 0.5 + 0.5;
    }
"""

        /**
         * For each pixel, walks its column one row at a time, up to 200 rows down and then 200 up.
         * A walk stops at the edge or at a pixel brighter than 0.33, and the shader counts
         * neighbours at least as bright as this pixel. The result is the downward stop point plus
         * that count in rows. Example with 1000 rows: at y 0.5, the downward walk stops at a
         * bright pixel at 0.49 and 3 neighbours are as bright or brighter, giving 0.493.
         */
        private const val FRAG_RANKS = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform vec2 u_resolution;

    out float out_rank_position;

    float brightness(vec3 color)
    {
        return dot(color, vec3(0.114, 0.587, 0.299)); // for bgr
    }

    float pixel(vec2 uv)
    {
        return texture(source_texture, uv).r;
    }

    float random(in vec2 st)
    {
        return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);
    }

    bool thr(float v)
    {
        return v > 0.33;
    }

    float get_rank_position(vec2 uv)
    {
        float value = pixel(uv);
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        vec2 down = uv;
        vec2 up = uv;

        float rank = 0.0;

        for (int i = 0; i < 200; ++i) {
            down -= step_xy;
            if (down.y < 0.0) {
                down.y = 0.0;
                break;
            }

            float tmp_value = pixel(down);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }


        for (int i = 0; i < 200; ++i) {
            up += step_xy;
            if (up.y > 1.0) {
                break;
            }

            float tmp_value = pixel(up);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }

        return down.y + rank / u_resolution.y;
        return mix(down.y, down.y + rank / u_resolution.y, step(0.5, uv.x));
        //return uv.y;
    }

    void main()
    {
        out_rank_position = get_rank_position(v_tex_coord);
    }
 """

        /**
         * For each output pixel, checks rows at growing distance, toward higher y first and then
         * lower, up to 400 rows away. It takes the input color of the first pixel whose stored
         * destination lies within two rows of this pixel's y; with 1000 rows that is 0.002. If
         * nothing matches, the pixel keeps its own input color.
         */
        private const val FRAG_PIXEL_SORT = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform sampler2D rank_position_sampler;
    uniform vec2 u_resolution;

    out vec4 frag_color;

    vec4 draw(vec2 uv)
    {
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        float a = texture(rank_position_sampler, uv).r;
        //return vec4(vec3(step(abs(a - uv.y), step_xy.y)), 1.0);

        for (int i = 0; i < 400; ++i) {
            vec2 p = uv + step_xy * vec2(0.0, float(i));
            if (p.y <= 1.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
            
            p = uv - step_xy * vec2(0.0, float(i));
            if (p.y >= 0.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
        }
        return texture(source_texture, uv);
        return vec4(1.0, 0.0, 1.0, 1.0);
    }

    void main()
    {
        frag_color = draw(v_tex_coord);
    }
 """

        /**
         * Writes one weighted sum of the input's channels, with 0.114 on red and 0.299 on blue;
         * both later passes read it from the red channel.
         */
        private const val FRAG_BRIGHTNESS = """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;

    out float frag_bright;
    void main()
    {
        frag_bright = dot(texture(source_texture, v_tex_coord).rgb, vec3(0.114, 0.587, 0.299));
    }
"""

    }
}
