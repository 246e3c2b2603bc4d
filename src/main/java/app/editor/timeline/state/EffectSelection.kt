/*
 * Two-state selection flag for timeline effects: Enabled or Disabled.
 */
package app.editor.timeline.state

sealed class EffectSelection {
    object Enabled : EffectSelection()
    object Disabled : EffectSelection()
}
