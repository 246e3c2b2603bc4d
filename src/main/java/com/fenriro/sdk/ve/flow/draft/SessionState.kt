package com.fenriro.sdk.ve.flow.draft

import androidx.fragment.app.Fragment
import java.util.Stack

/**
 * Holds a session stack and whether it was restored.
 */
class SessionState(
    internal val session: Stack<Fragment>,
    val restored: Boolean,
)
