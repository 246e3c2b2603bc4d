package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.alertdialog.DefaultAlertDialogPresenter

/**
 * Default alertDialogPresenter implementation
 */
object ContextResourceDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, AlertDialogPresenter> {
    /**
     * Builds a new DefaultAlertDialogPresenter around the Context on each call and returns it as
     * AlertDialogPresenter.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): AlertDialogPresenter {
        val context = p1.get<Context>()

        return DefaultAlertDialogPresenter(context)
    }
}
