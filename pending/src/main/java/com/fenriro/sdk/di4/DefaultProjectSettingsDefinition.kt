package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides [EditorConfig] with default values
 */
object DefaultProjectSettingsDefinition : Function2<x.b.c.m.a, x.b.c.j.a, EditorConfig> {
    /**
     * Every field takes its EditorConfig constructor default, and both arguments are ignored.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = EditorConfig()
}
