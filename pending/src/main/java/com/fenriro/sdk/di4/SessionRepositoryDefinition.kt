package com.fenriro.sdk.di4

import com.fenriro.sdk.editor.model.AudioLengthAdjuster
import com.fenriro.sdk.editor.model.FileProcessor
import x.b.a.b.b.b

/**
 * Provides [AudioLengthAdjuster] as the [FileProcessor]
 */
object SessionRepositoryDefinition : Function2<x.b.c.m.a, x.b.c.j.a, FileProcessor> {
    /**
     * No type is given to b(), so AudioLengthAdjuster's constructor parameter decides it.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = AudioLengthAdjuster(p1.b())
}
