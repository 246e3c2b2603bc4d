/*
 * Adds star-shaped light streaks at bright points of an input texture, using three GPU stages. A
 * threshold pass writes a quarter-size mask into firstFBO, marking pixels much brighter than their
 * neighbours. A filter pass then ping-pongs between firstFBO and secondFBO four times, and each
 * pass smears the mask further along rotated directions. An apply pass adds the last blurred mask,
 * tinted by a fixed colour, on top of the full-size input in the output framebuffer. The
 * constructor creates all programs, the quad buffer and both framebuffers, so it needs a current
 * GL context; release frees them.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effect.BaseEffectRenderer
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import java.nio.FloatBuffer

internal class StarsRenderer(drawSize: Size) : EffectRenderer {
    private val renderWidth: Int = drawSize.width
    private val renderHeight: Int = drawSize.height

    /**
     * Both streak buffers are renderWidth / downscale by renderHeight / downscale, with integer
     * division, so a 1080×1920 draw size gives 270×480.
     */
    private val downscale = 4
    /**
     * render picks the final buffer from numPasses % 2; with an even count the last blur lands in
     * firstFBO.
     */
    private val numPasses = 4

    /**
     * The vertex stage maps clip-space -1..1 to uv 0..1. A pixel becomes 1.0 in every channel only
     * if its luma (weights 0.299, 0.587, 0.114) beats both horizontal neighbours, or both vertical
     * ones, by more than 0.5. Those neighbours lie 0.03 of the texture away. For example, a centre
     * of 0.9 with sides 0.3 and 0.2 gives differences 0.6 and 0.7, so it is marked. Every other
     * pixel is written as transparent black.
     */
    private val progThreshold: Int = GlUtils.createProgram(
        """#version 300 es

    in vec3 position;
    out vec2 var_uv;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        var_uv = gl_Position.xy * 0.5 + 0.5;
    }
""",
        """#version 300 es
    precision lowp float;
    layout(location = 0) out vec4 F;
    
    uniform sampler2D source_texture;
    uniform float u_threshold;
    
    in vec2 var_uv;

    void main()
    {
        vec2 offset = vec2(0.03, 0.0);
        vec3 intensity = vec3(0.299, 0.587, 0.114);
        
        vec3 c = texture(source_texture, var_uv).rgb;
        vec3 c1 = texture(source_texture, var_uv + offset).rgb;
        vec3 c2 = texture(source_texture, var_uv - offset).rgb;
        vec3 c3 = texture(source_texture, var_uv + offset.yx).rgb;
        vec3 c4 = texture(source_texture, var_uv - offset.yx).rgb;
        
        float i = dot(c, intensity);
        float i1 = dot(c1, intensity);
        float i2 = dot(c2, intensity);
        float i3 = dot(c3, intensity);
        float i4 = dot(c4, intensity);

        float d1 = i - i1;
        float d2 = i - i2;
        float d3 = i - i3;
        float d4 = i - i4;

        const float thr = 0.5;
        vec4 color = vec4(0.0);
        if ((d1 > thr && d2 > thr) || (d3 > thr && d4 > thr)) {
            color = vec4(1.0);
        }

        F = color;
    }
 """
    )
    private val progThresholdPosition = GLES30.glGetAttribLocation(progThreshold, "position")
    private val progThresholdSampler = GLES30.glGetUniformLocation(progThreshold, "source_texture")
    private val progThresholdTreshold = GLES30.glGetUniformLocation(progThreshold, "u_threshold")


    /**
     * Builds a full-screen triangle from gl_VertexID alone, so no vertex buffer is bound; corners
     * (-1,-1), (3,-1) and (-1,3) cover the clip square. Direction d is 30° off the x axis, scaled
     * by 1.0, 1.3, 1.69 or 2.197 per u_pass. Channel x samples along d, y along d turned +90°, z
     * along -d and w along d turned -90°. Tap offsets o1 ≈ 1.59 and o2 ≈ 3.70 sit between texels
     * 1–2 and 3–4 in proportion to their weights. Only rgb of the result, times 1.3, is kept, and
     * alpha becomes 1.0.
     */
    private val progFilter: Int = GlUtils.createProgram(
        """#version 300 es
    precision highp int;
    uniform int u_pass;

    out vec4 var_uv_off;

    void main()
    {
        const vec2 verts[3] = vec2[](vec2(-1.0, -1.0), vec2(3.0, -1.0), vec2(-1.0, 3.0));
        vec2 v = verts[gl_VertexID];
        gl_Position = vec4(v, 0.0, 1.0);
        vec2 uv = v * 0.5 + 0.5;


        const float kernel_scales[] = float[](1.0, 1.3, 1.3 * 1.3, 1.3 * 1.3 * 1.3);
        float angle = radians(30.0);
        mat2 rot = mat2(cos(angle), sin(angle), -sin(angle), cos(angle));
        var_uv_off = vec4(uv, vec2(cos(angle), sin(angle)) * kernel_scales[u_pass]);
        
        //var_uv_off = vec4(uv, uv);
    }
""",
        """#version 300 es
    precision highp int;
    precision highp float;

    layout(location = 0) out vec4 F;
    in vec4 var_uv_off;

    uniform sampler2D threshold_texture;
    uniform int u_pass;

    void main()
    {
        vec2 uv = var_uv_off.xy;
        vec2 d = var_uv_off.zw;

        const float s0 = 2.0 * 0.20236;
        const float s1 = 0.124009 + 0.179044;
        const float s2 = 0.028532 + 0.067234;

        float o1 = 1.0 + 0.179044 / s1;
        float o2 = 3.0 + 0.067234 / s2;

        vec4 c = s0 * texture(threshold_texture, uv);

        vec2 px_size = 1.0 / vec2(textureSize(threshold_texture, 0));

        vec2 uv_off = d * o1;
        c += s1 * vec4(
                texture(threshold_texture, uv + px_size * uv_off).x,
                texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
                texture(threshold_texture, uv - px_size * uv_off).z,
                texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

        uv_off = d * o2;
        c += s2 * vec4(
               texture(threshold_texture, uv + px_size * uv_off).x,
               texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
               texture(threshold_texture, uv - px_size * uv_off).z,
               texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

        F = vec4(vec3(c * 1.3), 1.0);
        //F = vec4(texture(threshold_texture, uv).rgb, 1.0);
    }
 """
    )
    private val passULoc = GLES30.glGetUniformLocation(progFilter, "u_pass")
    private val thresholdTexLocFromFilterProg = GLES30.glGetUniformLocation(progFilter, "threshold_texture")


    private val progApply: Int = GlUtils.createProgram(
        """#version 300 es

    in vec3 position;
    out vec2 var_uv;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        var_uv = gl_Position.xy * 0.5 + 0.5;
    }
""",
        """#version 300 es
    precision lowp float;

    in vec2 var_uv;
    layout(location = 0) out vec4 F;

    uniform sampler2D source_texture;
    uniform sampler2D filter_texture;

    uniform vec3 u_color;

    void main()
    {
        vec3 bg = texture(source_texture, var_uv).xyz;
        float streak = dot(texture(filter_texture, var_uv).rgb, vec3(1.0));
        F = vec4(bg + u_color * streak, 1.0);
    }
"""
    )
    private val progApplyPosition = GLES30.glGetAttribLocation(progApply, "position")
    private val srcTexLocFromApplyProg = GLES30.glGetUniformLocation(progApply, "source_texture")
    private val filterTexLocFromApplyProg = GLES30.glGetUniformLocation(progApply, "filter_texture")
    private val colorULoc = GLES30.glGetUniformLocation(progApply, "u_color")

    /**
     * firstFBO first holds the threshold mask and, after an even number of filter passes, the
     * final blur; secondFBO serves only as the ping-pong partner.
     */
    private val firstFBO: Framebuffer = Framebuffer.prepareFrameBuffer(renderWidth / downscale, renderHeight / downscale)
    private val secondFBO: Framebuffer = Framebuffer.prepareFrameBuffer(renderWidth / downscale, renderHeight / downscale)

    /**
     * Quad drawn as a four-vertex triangle strip by the threshold and apply passes; the filter
     * pass does not use it.
     */
    private val vbo: Int = GlUtils.createVertexBuffer(BaseEffectRenderer.RECTANGLE_VERTEX)

    /**
     * Frees only the objects this renderer created; the input texture and output framebuffer
     * passed to render are not touched here.
     */
    override fun release() {
        GlUtils.deletePrograms(
            progThreshold, progFilter, progApply
        )
        GlUtils.deleteBuffers(vbo)
        firstFBO.release()
        secondFBO.release()
    }

    /**
     * input is read as a texture id and output is bound as a framebuffer id. params and both times
     * are never read, so the streaks stay the same from frame to frame.
     */
    override fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float) {
        // 1st pass
        GlUtils.bindFramebuffer(firstFBO.framebufferId, renderWidth / downscale, renderHeight / downscale)


        GLES30.glUseProgram(progThreshold)
        GlUtils.bindVertexAttrib3(vbo, progThresholdPosition)


        GlUtils.bindTextureUnit(0, progThresholdSampler, input, false)

        val t = 0.99f
        GLES30.glUniform1f(progThresholdTreshold, t)

        // Fills the quarter-size firstFBO with the threshold mask.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progThresholdPosition)


        // 2d pass
        // Filter Streak Blur
        GLES30.glUseProgram(progFilter)


        // Unit 1 is chosen once, so each glBindTexture inside the loop replaces the texture on
        // unit 1, which threshold_texture reads.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1)
        GLES30.glUniform1i(thresholdTexLocFromFilterProg, 1)

        // Trace for four passes: pass 0 reads firstFBO into secondFBO, 1 reads it back into
        // firstFBO, 2 into secondFBO and 3 into firstFBO. No pass samples the texture it is
        // drawing into.
        for (i in 0 until numPasses) {
            val targetFbo: Framebuffer
            if (i % 2 == 0) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, firstFBO.textureId)
                targetFbo = secondFBO
            } else {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, secondFBO.textureId)
                targetFbo = firstFBO
            }
            GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFbo.framebufferId)


            // u_pass indexes kernel_scales in the vertex shader, which has four entries, so it has
            // to stay between 0 and 3.
            GLES30.glUniform1i(passULoc, i)

            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3)
        }

        // Apply
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, output)
        // Restores the full size, since every earlier pass drew at a quarter of it.
        GLES30.glViewport(0, 0, renderWidth, renderHeight)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(progApply)

        GlUtils.bindVertexAttrib3(vbo, progApplyPosition)

        // Tint applied to the summed rgb of the blur: red gets 1.5×, green 1.0× and blue 0.5×, so
        // the added light can push red past 1.0 in the shader.
        GLES30.glUniform3f(colorULoc, 1.5f, 1.0f, 0.5f)
        //bind input as source image
        GlUtils.bindTextureUnit(0, srcTexLocFromApplyProg, input, false)

        // Has to match where the loop wrote last; with numPasses = 4 the last pass (i = 3) targets
        // firstFBO.
        val lastFbo = if (numPasses % 2 == 0) firstFBO else secondFBO
        // The quarter-size blur on unit 1 is stretched across the full-size output by texture
        // sampling, while the input stays on unit 0.
        GlUtils.bindTextureUnit(1, filterTexLocFromApplyProg, lastFbo.textureId, false)

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progApplyPosition)
    }
}
