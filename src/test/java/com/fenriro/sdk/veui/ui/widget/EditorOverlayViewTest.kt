/*
 * Checks that entering board editing hides the board, that a request to show it during editing
 * still leaves it GONE, and that cancelling returns to the default state with the board visible
 * again.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditorOverlayViewTest {

    @Test
    fun boardIsHiddenWhileEditingAndShownAgainOnCancel() {
        val overlay = EditorOverlayView(RuntimeEnvironment.getApplication())
        val board = overlay.findViewById<BoardView>(R.id.editorBoardView)

        overlay.enterBoardEditing()
        assertTrue(overlay.isBoardEditing())
        assertEquals(View.INVISIBLE, board.visibility)
        // true is passed, yet GONE is expected, so the editing state must win over this visibility
        // request.
        overlay.setBoardVisible(true)
        assertEquals(View.GONE, board.visibility)

        overlay.cancelCurrentState()
        assertTrue(overlay.isDefaultState())
        assertEquals(View.VISIBLE, board.visibility)
    }
}
