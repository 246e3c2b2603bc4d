package com.fenriro.sdk.di4

/**
 * Empty module declaration
 */
object ModuleDeclaration : Function1<x.b.c.i.a, Unit> {
    /**
     * The body is empty, so invoking this with any argument does nothing.
     */
    override fun invoke(p1: x.b.c.i.a) {}
}
