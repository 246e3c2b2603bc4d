package com.fenriro.sdk.di4

import com.fenriro.sdk.veui.data.EffectDispatcher
import com.fenriro.sdk.veui.data.ObjectEffectHandler

/**
 * Provides a new [EffectDispatcher] as the [ObjectEffectHandler]
 */
object FactoryDefaultDefinition : Function2<x.b.c.m.a, x.b.c.j.a, ObjectEffectHandler> {
    /**
     * Each call constructs a separate EffectDispatcher, and both arguments are ignored.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = EffectDispatcher()
}
