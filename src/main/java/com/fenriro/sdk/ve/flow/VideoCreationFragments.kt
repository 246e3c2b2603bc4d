/*
 * Extension helpers that find fragments in an activity's fragment manager, either by a fixed tag
 * or by a back stack entry name; the tags match those the stack restorer assigns.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenriro.sdk.camera.viewmodel.CameraFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

internal fun AppCompatActivity?.getTopFragment(): Fragment? {
    val fm = this?.supportFragmentManager
    // This assumes each back stack entry is named with its fragment's tag; a null activity or an
    // empty stack gives null.
    return if (fm != null && fm.backStackEntryCount > 0) {
        fm.findFragmentByTag(fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name)
    } else null
}

internal fun <T : Fragment> AppCompatActivity.findFragment(tag: String, clazz: Class<T>): T? {
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    // If the tag belongs to a fragment of another type, the cast throws ClassCastException.
    return if (fragment != null) clazz.cast(fragment) else null
}

internal fun VideoCreationActivity?.getCameraFragment(): CameraFragment? {
    return this?.findFragment("CameraFragment", CameraFragment::class.java)
}

internal fun AppCompatActivity?.getSecondFragment(): Fragment? {
    val fm = this?.supportFragmentManager

    // At least two entries are needed; with three entries, index 1 is read.
    return if (fm != null && fm.backStackEntryCount > 1) {
        fm.findFragmentByTag(fm.getBackStackEntryAt(fm.backStackEntryCount - 2).name)
    } else null
}

internal fun VideoCreationActivity?.getEditorFragment(): EditorFragment? {
    return this?.findFragment("EditorFragment", EditorFragment::class.java)
}

internal fun VideoCreationActivity?.getVideoTrimmerFragment(): VideoTrimmerFragment? {
    return this?.findFragment("VideoTrimmerFragment", VideoTrimmerFragment::class.java)
}
