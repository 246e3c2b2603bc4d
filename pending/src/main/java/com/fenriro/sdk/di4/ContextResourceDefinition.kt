package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.alertdialog.DefaultAlertDialogPresenter

/**
 * Default alertDialogPresenter implementation
 */
object ContextResourceDefinition : Function2<x.b.c.m.a, x.b.c.j.a, AlertDialogPresenter> {
    /**
     * Builds a new DefaultAlertDialogPresenter around the Context on each call and returns it as
     * AlertDialogPresenter.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a): AlertDialogPresenter {
        val context = p1.a<Context>(Context::class, null, null)

        return DefaultAlertDialogPresenter(context)
    }
}
