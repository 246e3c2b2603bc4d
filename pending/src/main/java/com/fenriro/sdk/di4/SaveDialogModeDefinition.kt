package com.fenriro.sdk.di4

import com.fenriro.sdk.core.media.SaveMode

/**
 * Default state for save dialog
 */
object SaveDialogModeDefinition : Function2<x.b.c.m.a, x.b.c.j.a, SaveMode> {
    /**
     * Always ENABLED_ASK_TO_SAVE; neither argument can change the mode.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = SaveMode.ENABLED_ASK_TO_SAVE
}
