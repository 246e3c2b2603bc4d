/*
 * Extension properties that find the timeline editor's views in a Fragment's view by id on every
 * read. Nothing is cached, so each access walks the view tree again. requireView() throws
 * IllegalStateException while the fragment has no view, which is before onCreateView or after
 * onDestroyView. An id missing from the hierarchy fails the non-null return type with an
 * exception.
 */
package kotlinx.android.synthetic.main.fragment_timeline_editor

import android.view.SurfaceView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.R
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView

// What the kotlin-android-extensions plugin would generate for layout/fragment_timeline_editor.xml
// (the plugin does not run with Kotlin 1.9): its views looked up by id from a Fragment receiver.

internal val Fragment.timelineEffectEditorVideoTimelineView: TimelineContainerView
    get() = requireView().findViewById(R.id.timelineEffectEditorVideoTimelineView)

/**
 * Unlike the timeline container above, which is internal to its module, this and the following
 * properties are public.
 */
val Fragment.timelineEffectEditorBoardView: BoardView
    get() = requireView().findViewById(R.id.timelineEffectEditorBoardView)

val Fragment.timelineEffectEditorSurfaceView: SurfaceView
    get() = requireView().findViewById(R.id.timelineEffectEditorSurfaceView)

val Fragment.timelineEffectEditorActionButtonsRecyclerView: RecyclerView
    get() = requireView().findViewById(R.id.timelineEffectEditorActionButtonsRecyclerView)

val Fragment.timelineEffectEditorParentView: ConstraintLayout
    get() = requireView().findViewById(R.id.timelineEffectEditorParentView)

val Fragment.effectEditorParentView: CoordinatorLayout
    get() = requireView().findViewById(R.id.effectEditorParentView)

val Fragment.playbackView: PlaybackControllerView
    get() = requireView().findViewById(R.id.playbackView)
