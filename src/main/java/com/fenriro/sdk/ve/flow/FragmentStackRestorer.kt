/*
 * Replays a saved stack of fragments into the video creation container, shows the container if an
 * editor or trimmer was restored, and flushes queued transactions before returning. Each pop takes
 * the top of the stack, so the last-pushed fragment is placed first and the stack ends empty.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.camera.viewmodel.CameraFragment
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.extensions.replaceFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack

internal class FragmentStackRestorer(
    private val stack: Stack<Fragment>,
    private val activity: VideoCreationActivity
) : () -> Unit {

    override fun invoke() {
        var containerShown = false

        // Example: with camera at the bottom and editor on top, editor is replaced in first and
        // camera last.
        while (stack.isNotEmpty()) {
            val fragment = stack.pop()
            val fragmentManager = activity.supportFragmentManager

            // Fragments of any other type are popped and dropped without a transaction.
            when (fragment) {
                is EditorFragment -> {
                    containerShown = true
                    fragmentManager.replaceFragment(
                        fragment,
                        "EditorFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }

                is VideoTrimmerFragment -> {
                    containerShown = true
                    fragmentManager.replaceFragment(
                        fragment,
                        "VideoTrimmerFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }

                is CameraFragment -> {
                    fragmentManager.replaceFragment(
                        fragment,
                        "CameraFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
            }
        }

        if (containerShown) {
            activity.showFragmentContainer()
        }

        // Applies the queued replacements now, so callers see the restored fragments at once.
        activity.supportFragmentManager.executePendingTransactions()
    }
}
