/*
 * Renders the DV-cam look in two passes. First the input texture is copied into a private
 * framebuffer, and the text renderer draws a fixed layout plus a running timecode over it. Then
 * the effect shader reads that framebuffer into the output, with local time driving its glitches.
 * Every GL object is created in property initializers, so construction needs a current GL ES 3
 * context, and release must run on that same context.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effect.BaseEffectRenderer
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import java.nio.FloatBuffer

internal class DVCamRenderer(assets: AssetManager, drawSize: Size) : EffectRenderer {

    private val renderWidth = drawSize.width
    private val renderHeight = drawSize.height

    private val progCopy = GlUtils.createProgram(vertex_common, fragment_copy_input)
    private val progCopyPosition = GLES30.glGetAttribLocation(progCopy, "position")
    private val progCopyTextureCoord = GLES30.glGetAttribLocation(progCopy, "texCoord")
    private val progCopySampler = GLES30.glGetUniformLocation(progCopy, "iChannel0")

    private val progEffect = GlUtils.createProgram(vertex_common, fragment_effect_dvcam)
    private val progEffectPosition = GLES30.glGetAttribLocation(progEffect, "position")
    private val progEffectTextureCoord = GLES30.glGetAttribLocation(progEffect, "texCoord")
    private val progEffectSampler = GLES30.glGetUniformLocation(progEffect, "iChannel0")
    private val progEffectTime = GLES30.glGetUniformLocation(progEffect, "iTime")

    private val renderText = SimpleTextGLRenderer(assets)
    private val fbo = Framebuffer.prepareFrameBuffer(renderWidth, renderHeight)
    /**
     * Kotlin runs property initializers in declaration order, so this check runs after the
     * programs, text renderer and framebuffer above are created.
     */
    private val error = GlUtils.checkGlErrorAndReturn("DVCamRenderer")

    private val vbo = GlUtils.createVertexBuffers(
        BaseEffectRenderer.RECTANGLE_VERTEX,
        BaseEffectRenderer.RECTANGLE_TEXTURE_UV
    )
    /**
     * The grid depends only on the draw size, so it and the fixed text are computed once per
     * renderer.
     */
    private val symbolsSize = getSymbolsSize(renderWidth, renderHeight)
    private val symbolsWidth = symbolsSize.width
    private val symbolsHeight = symbolsSize.height
    /**
     * Reused every frame and cleared before each fill, so cells from earlier frames never pile up.
     */
    private val varText = ArrayList<Int>()
    private val constText = getConstText(symbolsWidth, symbolsHeight)

    private fun printVideoTime(timeSec: Float, x: Int, y: Int, text: MutableList<Int>) {
        // Example: timeSec = 3725.5 gives ms = 3725500, h = 1, t = 125500, m = 2, t = 5500, s = 5.
        val ms = (timeSec * 1000).toInt()
        val h = ((ms / 3600000) % 100)
        var t = ms % 3600000
        val m = t / 60000
        t %= 60000
        val s = t / 1000
        // Frames assume 30 per second, e.g. 500 ms into a second gives 500 * 30 / 1000 = 15.
        val f = ((ms % 1000) * 30) / 1000
        val str = String.format("", h, m, s, f)
        print(str, x, y, text)
    }

    override fun release() {
        GlUtils.deletePrograms(progEffect, progCopy)
        // Both the position and the UV buffer are deleted, since vbo.size covers the whole array.
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
        renderText.release()
        fbo.release()
    }

    override fun render(
        input: Int,
        output: Int,
        params: FloatBuffer,
        timeLocalSec: Float,
        timeGlobalSec: Float
    ) {
        // render input to fbo
        GlUtils.bindFramebuffer(fbo.framebufferId, renderWidth, renderHeight)
        GLES30.glUseProgram(progCopy)
        GlUtils.bindVertexAttrib3(vbo[0], progCopyPosition)
        GlUtils.bindVertexAttrib2(vbo[1], progCopyTextureCoord)
        GlUtils.bindTextureUnit(0, progCopySampler, input, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progCopyPosition, progCopyTextureCoord)

        // render text
        varText.clear()
        // The timecode follows global time, while the effect's glitches follow local time; it
        // starts at column symbolsWidth - 13 on row 2.
        printVideoTime(timeGlobalSec, symbolsWidth - 13, 2, varText)
        // The fbo is still bound, so both text layers are blended over the copied frame rather
        // than drawn to the output.
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, constText)
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, varText.toIntArray())

        // render main effect
        GlUtils.bindFramebuffer(output, renderWidth, renderHeight)
        // The text pass leaves blending enabled, but out_color has alpha 1.0, so this pass fully
        // replaces the output pixels.
        GLES30.glUseProgram(progEffect)
        GlUtils.bindVertexAttrib3(vbo[0], progEffectPosition)
        GlUtils.bindVertexAttrib2(vbo[1], progEffectTextureCoord)
        // Sampling the fbo rather than the input means the overlaid text is distorted along with
        // the picture.
        GlUtils.bindTextureUnit(0, progEffectSampler, fbo.textureId, false)
        GLES20.glUniform1f(progEffectTime, timeLocalSec)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GlUtils.disableVertexAttribArrays(progEffectPosition, progEffectTextureCoord)
    }
}
