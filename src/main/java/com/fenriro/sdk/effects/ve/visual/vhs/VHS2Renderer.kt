/*
 * Produces a two-pass VHS look. In the first pass the input texture is copied into an offscreen
 * framebuffer of the draw size, and on-screen-display text is drawn over it: a fixed header, a
 * running timecode and the current clock time and date. In the second pass that framebuffer
 * texture is drawn into the output with the VHS2 fragment shader, driven by local time. Programs,
 * attribute and uniform locations, the framebuffer, the text renderer and the vertex buffers are
 * all created in the constructor, so it must run with a current GL context; release() frees them.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.BaseEffectRenderer
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import java.nio.FloatBuffer
import java.util.Date
import java.util.Locale

class VHS2Renderer(assets: AssetManager, drawSize: Size) : EffectRenderer {

    private val rW = drawSize.width
    private val rH = drawSize.height

    // Copy shader.
    private val progCopy = GlUtils.createProgram(vertex_common, fragment_copy_input)
    private val progCopyPosition = GLES30.glGetAttribLocation(progCopy, "position")
    private val progTextureCoord = GLES30.glGetAttribLocation(progCopy, "texCoord")
    private val progSampler = GLES30.glGetUniformLocation(progCopy, "iChannel0")

    // VHS2 shader.
    private val progEffect = GlUtils.createProgram(vertex_common, fragment_effect_vhs2)
    private val progEffectPosition = GLES30.glGetAttribLocation(progEffect, "position")
    private val progEffectTextureCoord = GLES30.glGetAttribLocation(progEffect, "texCoord")
    private val progEffectSampler = GLES30.glGetUniformLocation(progEffect, "iChannel0")
    private val progEffectTime = GLES30.glGetUniformLocation(progEffect, "iTime")

    private val renderText = SimpleTextGLRenderer(assets)
    private val fbo = Framebuffer.prepareFrameBuffer(rW, rH)
    private val error = GlUtils.checkGlError("VHS2Renderer")

    /**
     * Text positions are in character cells; the cell grid for the render size comes from
     * getSymbolsSize.
     */
    private val symbolsSize = getSymbolsSize(rW, rH)
    private val symbolsWidth = symbolsSize.width
    private val symbolsHeight = symbolsSize.height

    /**
     * Reused every frame and cleared at the start of each render, so it holds only the current
     * frame's timecode and date.
     */
    private val varText = mutableListOf<Int>()
    /**
     * Built once at construction, so the header and the trimmed device model stay fixed for the
     * renderer's lifetime.
     */
    private val constText = getConstVHS2Text(symbolsWidth)

    private val vbo = GlUtils.createVertexBuffers(
        BaseEffectRenderer.RECTANGLE_VERTEX,
        BaseEffectRenderer.RECTANGLE_TEXTURE_UV
    )

    override fun release() {
        GlUtils.deletePrograms(progEffect, progCopy)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
        renderText.release()
        fbo.release()
    }

    override fun render(
        input: Int,
        output: Int,
        params: FloatBuffer,
        timeLocalSec: Float,
        timeGlobalSec: Float,
    ) {
        // First pass: everything until the second bind lands in fbo, which the effect pass then
        // samples.
        GlUtils.bindFramebuffer(fbo.framebufferId, rW, rH)

        // Copy input and render VHS2 text.
        GLES30.glUseProgram(progCopy)
        GlUtils.bindVertexAttrib3(vbo[0], progCopyPosition)
        GlUtils.bindVertexAttrib2(vbo[1], progTextureCoord)
        GlUtils.bindTextureUnit(0, progSampler, input, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progCopyPosition, progTextureCoord)

        // Without this clear, each frame's glyphs would pile onto the previous frames' glyphs.
        varText.clear()
        printVideoTime(timeGlobalSec, x = 1, y = 5, text = varText)
        // Clock time goes on row symbolsHeight - 6 and the date on the row below it.
        printDateTime(x = 1, y = symbolsHeight - 6, text = varText)
        // Both text draws happen while fbo is still bound, so the text lies on top of the copied
        // input and goes through the VHS2 shader with it.
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, constText)
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, varText.toIntArray())

        GlUtils.bindFramebuffer(output, rW, rH)

        // Apply VHS2 effect.
        GLES30.glUseProgram(progEffect)
        GlUtils.bindVertexAttrib3(vbo[0], progEffectPosition)
        GlUtils.bindVertexAttrib2(vbo[1], progEffectTextureCoord)
        GlUtils.bindTextureUnit(0, progEffectSampler, fbo.textureId, false)
        // The shader animates on local effect time, while the printed timecode uses global time.
        GLES20.glUniform1f(progEffectTime, timeLocalSec)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progEffectPosition, progEffectTextureCoord)
    }

    /**
     * One Date instance feeds both lines, so the time and date shown always come from the same
     * moment.
     */
    private fun printDateTime(x: Int, y: Int, text: MutableList<Int>) {
        val date = Date()
        FORMAT_TIME.format(date).let { formatTime ->
            print(formatTime, x, y, text)
        }
        FORMAT_DATE.format(date).uppercase(Locale.ENGLISH).let { formatDate ->
            print(formatDate, x, y + 1, text)
        }
    }

    /**
     * Time wraps every hour and the last field counts 30 frames per second: 75.5 s gives 75500 ms,
     * so minutes 1, seconds 15, frames 500*30/1000 = 15, printed "01:15:15".
     */
    private fun printVideoTime(timeSec: Float, x: Int, y: Int, text: MutableList<Int>) {
        (timeSec * 1000f).toInt().rem(3_600_000).let { timeMs ->
            val minutes = timeMs.div(60_000)
            val seconds = timeMs.rem(60_000).div(1_000)
            val frames = timeMs.rem(1_000) * 30 / 1_000
            String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, frames)
                .let { formatTime ->
                    print(formatTime, x, y, text)
                }
        }
    }
}
