package kotlinx.android.synthetic.main.fragment_editor

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.fenriro.sdk.R
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView

// What the kotlin-android-extensions plugin would generate for layout/fragment_editor.xml (the
// plugin does not run with Kotlin 1.9): its views, and those of the overlay it includes, looked
// up by id from a Fragment receiver.

val Fragment.editorParentView: View
    get() = requireView().findViewById(R.id.editorParentView)

val Fragment.editorOverlayView: EditorOverlayView
    get() = requireView().findViewById(R.id.editorOverlayView)

val Fragment.editorSurfaceParentView: FrameLayout
    get() = requireView().findViewById(R.id.editorSurfaceParentView)

val Fragment.editorBoardView: BoardView
    get() = requireView().findViewById(R.id.editorBoardView)

val Fragment.editorConfigViewerParentView: LinearLayout
    get() = requireView().findViewById(R.id.editorConfigViewerParentView)
