package com.fenriro.sdk.ve.flow.draft

import com.fenriro.sdk.core.ui.BaseLayoutFragment
import java.util.Stack

/**
 * Holds a session stack and whether it was restored.
 */
class SessionState(
    internal val session: Stack<BaseLayoutFragment>,
    val restored: Boolean,
)
