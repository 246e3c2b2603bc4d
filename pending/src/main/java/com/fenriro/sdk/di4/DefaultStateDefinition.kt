package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.editor.model.StringColorGenerator

/**
 * Provides [StringColorGenerator] as the [IdResolver]
 */
object DefaultStateDefinition : Function2<x.b.c.m.a, x.b.c.j.a, IdResolver> {
    /**
     * Each call builds a separate StringColorGenerator, and both arguments are ignored.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): IdResolver = StringColorGenerator()
}
