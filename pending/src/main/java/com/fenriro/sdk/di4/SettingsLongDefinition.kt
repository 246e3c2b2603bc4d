package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides trimmerMinSourceVideoDurationMs of [EditorConfig]
 */
object SettingsLongDefinition : Function2<x.b.c.m.a, x.b.c.j.a, Long> {
    /**
     * Returns trimmerMinSourceVideoDurationMs as is, with no unit conversion or bounds check.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): Long =
        p1.a<EditorConfig>(EditorConfig::class, null, null).trimmerMinSourceVideoDurationMs
}
