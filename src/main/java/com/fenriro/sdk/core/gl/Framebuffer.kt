package com.fenriro.sdk.core.gl

/**
 * A GL framebuffer object bound to the given target (GL_FRAMEBUFFER, GL_DRAW_FRAMEBUFFER); id 0 is
 * the default framebuffer.
 */
class Framebuffer(val target: Int, val id: Int)
