/*
 * Status hierarchy for object effects; Default is its only state.
 */
package app.editor.objecteditor.items

sealed class ObjectEffectStatus {

    object Default : ObjectEffectStatus()
}
