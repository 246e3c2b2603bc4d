/*
 * Strips the paste action from an EditText's text selection menu and, on API 23 and later, from
 * its insertion menu, by installing one shared callback for both.
 */
package com.fenriro.sdk.core.extensions

import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

fun EditText.disablePaste() {
    val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Runs each time the menu is prepared, so paste is removed again whenever the menu is
            // rebuilt.
            menu.removeItem(android.R.id.paste)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Returning false leaves item clicks to the default handling.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {}
    }

    // same thing for context-insertion engagements disable
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        customInsertionActionModeCallback = actionModeCallback
    }

    customSelectionActionModeCallback = actionModeCallback
}
