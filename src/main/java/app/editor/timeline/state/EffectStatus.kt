/*
 * Five singleton states for a timeline effect, each usable as an EditorActionKind.
 */
package app.editor.timeline.state

import app.timeline.editor.actions.EditorActionKind

sealed class EffectStatus : EditorActionKind() {
    object Empty  : EffectStatus()
    object Idle    : EffectStatus()
    object Ready   : EffectStatus()
    object Loading : EffectStatus()
    object Failed  : EffectStatus()
}
