package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EditorConfig

/**
 * Provides slideShowSourceVideoDurationMs of [EditorConfig]
 */
object SettingsDurationDefinition : Function2<x.b.c.m.a, x.b.c.j.a, Long> {
    /**
     * Returns slideShowSourceVideoDurationMs as is; no conversion, clamping or default is applied
     * here.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): Long =
        p1.a<EditorConfig>(EditorConfig::class, null, null).slideShowSourceVideoDurationMs
}
