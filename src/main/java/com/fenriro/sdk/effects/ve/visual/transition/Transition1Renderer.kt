/*
 * Draws the input image as the texture of a bone-animated 3D mesh and copies the result to the
 * output framebuffer. The constructor loads three assets. It puts vertices and indices into
 * buffers captured by one vertex array object, and per-frame bone matrices into a half-float
 * texture. render picks an animation row from the local time and draws the mesh with depth testing
 * into a private full-size framebuffer. It then blits the colour image to output. Construction and
 * release need a current GL context, and render leaves depth testing on and culling and blending
 * off.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.content.res.AssetManager
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.extensions.readAssetToBuffer
import com.fenriro.sdk.core.gl.Framebuffer
import com.fenriro.sdk.core.gl.GlUtils
import java.nio.FloatBuffer

internal class Transition1Renderer(assets: AssetManager, drawSize: Size) : EffectRenderer {
    private val renderWidth: Int = drawSize.width
    private val renderHeight: Int = drawSize.height

    /**
     * One-element arrays because the glGen* calls write the generated name into an IntArray at
     * offset 0; init replaces each -1.
     */
    private val vertexBuffers = intArrayOf(-1)
    private val indexBuffers = intArrayOf(-1)
    private val vao = intArrayOf(-1)
    private val animTex = intArrayOf(-1)

    /**
     * xyz holds the position and w the bone index. get_bone reads three neighbouring texels of row
     * u_frame as the columns of a 3×4 matrix, so bone k uses columns 3k to 3k+2. vec4(vpos, 1.0) *
     * m then gives the posed point. The mesh is pushed 200 units back and projected by a
     * hand-built perspective matrix with near 100, far 300 and a fixed 9:16 aspect. It therefore
     * stays inside the depth range only while the posed z lies between -100 and 100. The v texture
     * coordinate is flipped.
     */
    private val program = GlUtils.createProgram(
        """#version 300 es

    precision mediump sampler2D;
    precision highp float;

    layout(location = 0) in vec4 attrib_pos_bone;
    layout(location = 1) in vec2 attrib_tex_coord;

    uniform sampler2D u_anim;
    uniform int u_frame;

    out vec2 var_uv;

    mat3x4 get_bone(int bone_idx, int y)
    {
        int b = bone_idx * 3;
        mat3x4 m = mat3x4(
            texelFetch(u_anim, ivec2(b, y), 0),
            texelFetch(u_anim, ivec2(b + 1, y), 0),
            texelFetch(u_anim, ivec2(b + 2, y), 0));
        return m;
    }

    void main()
    {
        mat3x4 m = get_bone(int(attrib_pos_bone.w), u_frame);
        vec3 vpos = attrib_pos_bone.xyz;

        vpos = vec4(vpos, 1.0) * m;
        vpos.z -= 200.0;

        const float aspect = 9.0 / 16.0;
        const float N = 100.0;
        const float F = 300.0;
        const float FOV = radians(43.623 * 0.5);
        const float A = -(F + N) / (F - N);
        const float B = -2.0 * F * N / (F - N);

        float xymax = N * tan(FOV);
        float ymin = -xymax;
        float xmin = -xymax;

        float width = xymax - xmin;
        float height = xymax - ymin;

        float depth = F - N;

        float w = 2.0 * N / width;
        w = w / aspect;
        float h = 2.0 * N / height;

        mat4 mm = mat4(0.0);
        mm[0][0] = w;

        mm[1][1] = h;

        mm[2][2] = A;
        mm[2][3] = -1.0;

        mm[3][2] = B;

        vec4 pos = vec4(vpos.xyz, 1.0);
        pos = mm * pos;
        gl_Position = pos;

        var_uv = vec2(attrib_tex_coord.x, 1.0 - attrib_tex_coord.y);
    }
""",
        """#version 300 es
    precision lowp float;
    precision lowp sampler2D;

    in vec2 var_uv;

    out vec4 frag_color;

    uniform sampler2D source_image;

    void main()
    {
        frag_color = texture(source_image, var_uv);
    }
"""
    )
    private val srcTexLoc = GLES30.glGetUniformLocation(program, "source_image")

    private val animTexLoc = GLES30.glGetUniformLocation(program, "u_anim")
    private val frameULoc = GLES30.glGetUniformLocation(program, "u_frame")

    private val attribPosBoneLoc = GLES30.glGetAttribLocation(program, "attrib_pos_bone")
    private var attribTexCoordLoc = GLES30.glGetAttribLocation(program, "attrib_tex_coord")

    private val fbo: Framebuffer

    init {
        // anim data
        val animBuffer = assets.readAssetToBuffer("bnb-resources/visual/transitionAnim.bin")

        // render reads this buffer as unsigned shorts and draws its first 1404 entries, so the
        // file must hold at least 2808 bytes of 16-bit indices.
        val indexBuffer = assets.readAssetToBuffer("bnb-resources/visual/transitionIndices.bin")

        // Interleaved vertices of 24 bytes each: four floats (x, y, z, bone index) at offset 0 and
        // two texture-coordinate floats at offset 16, matching the attribute pointers below.
        val vertexBuffer = assets.readAssetToBuffer("bnb-resources/visual/transitionVertices.bin")


        GLES30.glGenBuffers(vertexBuffers.size, vertexBuffers, 0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffers[0])
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertexBuffer.capacity(), vertexBuffer, GLES30.GL_STATIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

        GLES30.glGenBuffers(indexBuffers.size, indexBuffers, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffers[0])
        // The element buffer is bound here with no VAO bound, only to upload its data; it is bound
        // again inside the VAO below.
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GLES30.GL_STATIC_DRAW)

        GLES30.glGenVertexArrays(vao.size, vao, 0)
        GLES30.glBindVertexArray(vao[0])
        // Attribute setup is recorded into vao[0], so render only needs to bind the VAO before
        // drawing.
        GLES30.glEnableVertexAttribArray(attribPosBoneLoc)
        GLES30.glEnableVertexAttribArray(attribTexCoordLoc)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffers[0])
        GLES30.glVertexAttribPointer(attribPosBoneLoc, 4, GLES30.GL_FLOAT, false, 24, 0)
        GLES30.glVertexAttribPointer(attribTexCoordLoc, 2, GLES30.GL_FLOAT, false, 24, 16)
        // Binding the element buffer while vao[0] is bound stores it in the VAO. This must happen
        // before glBindVertexArray(0), or glDrawElements in render would find no index buffer.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffers[0])
        GLES30.glBindVertexArray(0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        // This unbind happens after the VAO is detached, so the element buffer recorded in vao[0]
        // stays in place.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)


        //create texture for keyframes
        GLES30.glGenTextures(animTex.size, animTex, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, animTex[0])
        // 54 × 3 = 162 texels wide, giving three matrix columns for each of 54 bones, and 80 rows
        // with one pose per row; one mip level.
        GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_RGBA16F, 54 * 3, 80)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAX_LEVEL, 0)

        // Expects animBuffer to hold 162 × 80 texels of four half floats, packed row by row: 162 ×
        // 80 × 4 × 2 = 103,680 bytes.
        GLES30.glTexSubImage2D(
            GLES30.GL_TEXTURE_2D, 0, 0, 0, 54 * 3, 80,
            GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, animBuffer
        )

        // Private full-size target. render clears its colour and depth every frame before drawing
        // and then blits only the colour.
        fbo = Framebuffer.prepareFrameBuffer(renderWidth, renderHeight, true)
    }

    /**
     * Frees the framebuffer, program, bone texture, both buffers and the VAO created in init.
     */
    override fun release() {
        fbo.release()
        GlUtils.deletePrograms(program)
        GlUtils.deleteTextures(animTex[0])
        GlUtils.deleteBuffers(vertexBuffers[0], indexBuffers[0])
        GlUtils.deleteVertexArrays(vao[0])
    }

    /**
     * params and timeGlobalSec are not read; timeLocalSec alone picks the pose.
     */
    override fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float) {
        // With culling off, faces of both windings are drawn, and the depth test orders
        // overlapping parts of the mesh. None of these states is restored afterwards.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(true)
        GLES30.glDisable(GLES30.GL_BLEND)

        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, fbo.framebufferId)

        GLES30.glViewport(0, 0, renderWidth, renderHeight)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        GLES30.glUseProgram(program)
        // animation frame at 30 fps, looped over 79 frames
        val i = Math.round(timeLocalSec * 30) % 79

        // Example: timeLocalSec = 2.0 gives row 60, and 3.0 gives 90 % 79 = 11. Only rows 0 to 78
        // are reached, and a negative time gives a negative remainder.
        GLES30.glUniform1i(frameULoc, i)

        /*
        set texture 0 to be animTexture
        and set uniform u_anim to 0
          */
        GlUtils.bindTextureUnit(0, animTexLoc, animTex[0], false)
        // The input goes on unit 1 because unit 0 already holds the bone texture.
        GlUtils.bindTextureUnit(1, srcTexLoc, input, false)

        // render
        GLES30.glBindVertexArray(vao[0])
        // 1404 indices make 468 triangles, read from byte 0 of the element buffer stored in
        // vao[0].
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, 1404, GLES30.GL_UNSIGNED_SHORT, 0)
        GLES30.glBindVertexArray(0)

        // copy the result to output
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, fbo.framebufferId)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, output)
        // Copies colour only, over the same rectangle and with nearest filtering; fbo's depth
        // contents are not copied.
        GLES30.glBlitFramebuffer(
            0,
            0,
            renderWidth,
            renderHeight,
            0,
            0,
            renderWidth,
            renderHeight,
            GLES30.GL_COLOR_BUFFER_BIT,
            GLES30.GL_NEAREST
        )

        // Leaves the default framebuffer bound for both reading and drawing.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0)
    }
}
