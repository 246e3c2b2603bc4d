/*
 * Binds two gallery items that share one video to fresh view holders and clicks each one. It
 * checks that the duration label shows for a video and that the selection callback fires only for
 * the item that is not both checked and uncheckable.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import com.fenriro.sdk.resources.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GalleryThumbAdapterTest {

    @Test
    fun clickSelectsUnlessCheckedAndUncheckable() {
        val selected = mutableListOf<CheckableSimpleGalleryResource>()
        // The trailing lambda collects every item the adapter reports as selected.
        val adapter = GalleryThumbAdapter(null, null) { selected += it }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val video = VideoMediaSource(Uri.parse("file:///v.mp4"), "v", "a", 1000L)
        // Both items are uncheckable; only the checked one is expected to ignore the click.
        val locked = CheckableSimpleGalleryResource(video, checked = true, uncheckable = true)
        val free = CheckableSimpleGalleryResource(video, checked = false, uncheckable = true)
        for (item in listOf(locked, free)) {
            val holder = adapter.onCreateViewHolder(parent, 0)
            holder.bind(item)
            assertEquals(View.VISIBLE, holder.itemView.findViewById<TextView>(ViewIds.durationView).visibility)
            holder.itemView.performClick()
        }
        assertEquals(listOf(free), selected)
    }
}
