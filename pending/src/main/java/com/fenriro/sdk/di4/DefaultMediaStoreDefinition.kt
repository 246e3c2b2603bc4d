package com.fenriro.sdk.di4

import com.fenriro.sdk.config.EnabledFlag
import com.fenriro.sdk.core.data.Validatable

/**
 * Provides [EnabledFlag] as the [Validatable]
 */
object DefaultMediaStoreDefinition : Function2<x.b.c.m.a, x.b.c.j.a, Validatable> {
    /**
     * Every call creates a separate EnabledFlag, and both arguments are ignored.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = EnabledFlag()
}
