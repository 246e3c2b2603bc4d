/*
 * Serves as a module body that adds no definitions to the module.
 */
package com.fenriro.sdk.di4

/**
 * Empty module declaration
 */
object ModuleDeclaration : Function1<org.koin.core.module.Module, Unit> {
    override fun invoke(p1: org.koin.core.module.Module) {}
}
