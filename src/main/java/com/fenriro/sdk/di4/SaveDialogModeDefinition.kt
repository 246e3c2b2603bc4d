/*
 * Fixes the save mode to ENABLED_ASK_TO_SAVE, independent of scope and parameters.
 */
package com.fenriro.sdk.di4

import com.fenriro.sdk.core.media.SaveMode

/**
 * Default state for save dialog
 */
object SaveDialogModeDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SaveMode> {
    /**
     * Every call returns that same enum constant.
     */
    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder) = SaveMode.ENABLED_ASK_TO_SAVE
}
