/*
 * Looks up fragments by tag with a typed cast, and pops the back stack by entry name.
 */
package com.fenriro.sdk.viewext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.ui.editor.EditorFragment

fun <T : Fragment> FragmentManager.findFragment(
    tag: String,
    clazz: Class<T>
): T? =
    findFragmentByTag(tag)?.let(clazz::cast)

fun FragmentManager.findEditorFragment(): EditorFragment? {
    return findFragment("EditorFragment", EditorFragment::class.java)
}

fun FragmentManager.popBackStackByTag(tag: String): Boolean {
    // Pops the named entry and everything above it at once; false means nothing was popped.
    return popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}
