/*
 * Draws text cells, packed as y << 16 | x << 8 | char code, into whatever framebuffer is currently
 * bound. The font is stored as a 2D texture array with one glyph per layer. The constructor
 * compiles the program and uploads the glyph bitmaps from an asset. Each
 * renderToCurrentFramebuffer call uploads the cells as a uniform array and draws six vertices per
 * cell with no vertex buffer; the shader picks the cell and corner from gl_VertexID. release frees
 * the program and the texture.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import com.fenriro.sdk.core.extensions.readAssetToBuffer
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.media2.Releasable

internal class SimpleTextGLRenderer(assets: AssetManager) : Releasable {

    /**
     * At most 64 cells can be drawn per call, since text has 64 slots. view holds the scale in xy
     * and the offset in zw. A cell's x comes from bits 8..15, its y from bits 16 up, and its glyph
     * layer is the low byte minus 0x20, so codes 0x20 through 0x85 cover the 102 layers.
     */
    private val vertex: String = "#version 300 es\n" +
            "\n" +
            "    uniform int text[64];\n" +
            "    uniform vec4 view;\n" +
            "    out vec3 var_uvw;\n" +
            "\n" +
            "    const vec2[] vpos = vec2[](\n" +
            "        vec2(0.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 0.0),\n" +
            "        vec2(1.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 1.0));\n" +
            "\n" +
            "    void main()\n" +
            "    {\n" +
            "        int quad_idx = gl_VertexID / 6;\n" +
            "        int v_idx = gl_VertexID % 6;\n" +
            "\n" +
            "        int q = text[quad_idx];\n" +
            "\n" +
            "        vec2 v = vpos[v_idx];\n" +
            "        int screen_x = (q >> 8) & 0xff;\n" +
            "        int screen_y = q >> 16;\n" +
            "\n" +
            "        gl_Position = vec4((vec2(screen_x, screen_y) + v) * view.xy + view.zw, 0.0, 1.0);\n" +
            "        gl_Position.y = -gl_Position.y;\n" +
            "\n" +
            "        int ch = (q & 0xff) - 0x20;\n" +
            "        var_uvw = vec3(v, float(ch));\n" +
            "    }\n"

    /**
     * Alpha comes from the glyph's red channel, giving light grey text whose coverage is blended
     * using the state set in renderToCurrentFramebuffer.
     */
    private val fragment: String = "#version 300 es\n" +
            "    precision lowp float;\n" +
            "    precision lowp sampler2DArray;\n" +
            "    \n" +
            "    layout(location = 0) out vec4 F;\n" +
            "    uniform sampler2DArray font;\n" +
            "    in vec3 var_uvw;\n" +
            "    \n" +
            "    void main()\n" +
            "    {\n" +
            "        F = vec4(0.9, 0.9, 0.9, texture(font, var_uvw).x);\n" +
            "    }\n"

    /**
     * Holds a placeholder until glGenTextures writes the real texture name in init.
     */
    private val fontTextures = intArrayOf(-1)
    private val program = GlUtils.createProgram(vertex, fragment)
    private var textULocation = GLES30.glGetUniformLocation(program, "text")
    private var viewULocation = GLES30.glGetUniformLocation(program, "view")
    private var fontTextureLocation = GLES30.glGetUniformLocation(program, "font")

    init {
        val fontData = assets.readAssetToBuffer("bnb-resources/visual/fontData.bin")
        GLES30.glGenTextures(1, fontTextures, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTextures[0])
        // Allocates one level of 12x18 R8 images in 102 layers, so fontData must supply 12 * 18 *
        // 102 = 22032 bytes; the 12-byte rows fit GL's default unpack alignment of 4.
        GLES30.glTexStorage3D(GLES30.GL_TEXTURE_2D_ARRAY, 1, GLES30.GL_R8, 12, 18, 102)
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MAG_FILTER,
            GLES30.GL_LINEAR
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MIN_FILTER,
            GLES30.GL_LINEAR
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_WRAP_S,
            GLES30.GL_CLAMP_TO_EDGE
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_WRAP_T,
            GLES30.GL_CLAMP_TO_EDGE
        )
        // Base and max level 0 make the single allocated level the complete mip chain, so the
        // texture samples without mipmaps.
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_BASE_LEVEL,
            0
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D_ARRAY,
            GLES30.GL_TEXTURE_MAX_LEVEL,
            0
        )
        GLES30.glTexSubImage3D(
            GLES30.GL_TEXTURE_2D_ARRAY,
            0,
            0,
            0,
            0,
            12,
            18,
            102,
            GLES30.GL_RED,
            GLES30.GL_UNSIGNED_BYTE,
            fontData
        )
        // Unbinding keeps later texture calls on this target from changing the font texture.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0)
    }

    override fun release() {
        GlUtils.deletePrograms(program)
        GlUtils.deleteTextures(fontTextures[0])
    }

    fun renderToCurrentFramebuffer(
        screenSymbolsWidth: Int, screenSymbolsHeight: Int,
        text: IntArray
    ) {

        // Set program
        GLES30.glUseProgram(program)

        // Bind buffers
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTextures[0])
        GLES20.glUniform1i(fontTextureLocation, 0)

        // Set uniforms
        GLES30.glUniform1iv(textULocation, text.size, text, 0)
        // With W = 24, vx = 2/24, so column 8 lands at 8 * 2/24 - 1 = -0.333 in clip x. After the
        // shader's flip, row y ends at clip y = 2y/H - 1, e.g. row 2 of 12 lands at -0.667.
        val vx = 1f / screenSymbolsWidth.toFloat() * 2.0f
        val vy = -1f / screenSymbolsHeight.toFloat() * 2.0f
        GLES30.glUniform4f(viewULocation, vx, vy, -1f, 1f)

        // Render
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        // None of these state changes is restored, so later draws on this context still run with
        // blending on and depth writes off.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        // Six vertices per cell; an empty array draws nothing.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, text.size * 6)
    }
}
