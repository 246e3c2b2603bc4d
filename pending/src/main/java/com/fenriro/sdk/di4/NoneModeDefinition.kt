package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.ExtensionMode

/**
 * Provides [ExtensionMode.NONE]
 */
object NoneModeDefinition : Function2<x.b.c.m.a, x.b.c.j.a, ExtensionMode> {
    /**
     * Both arguments are ignored, and it always returns the same ExtensionMode.NONE constant.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = ExtensionMode.NONE
}
