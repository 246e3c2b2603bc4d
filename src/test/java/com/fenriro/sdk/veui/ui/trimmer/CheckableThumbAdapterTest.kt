/*
 * Robolectric test that binds two clip thumbnails in CheckableThumbAdapter and checks the second
 * one: its duration label, its border when checked, and the position its click reports. The image
 * loader is a dynamic proxy whose every call does nothing and returns null. The RecyclerView is
 * measured and laid out by hand, so view holders are created and bound without an activity.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CheckableThumbAdapterTest {

    @Test
    fun thumbShowsDurationAndCheckAndReportsItsPosition() {
        val context = RuntimeEnvironment.getApplication()
        // Every ImageLoader call lands in this handler and returns null, so no image is ever
        // loaded.
        val imageLoader = Proxy.newProxyInstance(
            ImageLoader::class.java.classLoader, arrayOf(ImageLoader::class.java)
        ) { _, _, _ -> null } as ImageLoader
        val clicks = mutableListOf<Int>()
        // The click callback gets an adapter position, which the test records.
        val adapter = CheckableThumbAdapter(imageLoader, DurationFormatter()) { clicks += it }
        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        // Builds a clip range whose only varying field is its duration, which also makes each uri
        // unique.
        fun range(durationMs: Long) = VideoRecordRange(
            durationMs = durationMs, speed = 1f, sourceUri = Uri.parse("file:///clip$durationMs.mp4"),
            drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
        )
        // The first clip is 5,000 ms and unchecked; the second is 65,400 ms and checked.
        adapter.submitList(listOf(CheckableData(range(5_000), false), CheckableData(range(65_400), true)))
        // Explicit measure and layout on a 1080x300 horizontal list lay out the rows, so
        // findViewHolderForAdapterPosition can return them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 300)

        val second = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        // 65,400 ms is 65.4 s, which shows as 1 minute and 5 seconds, with the 0.4 s dropped.
        assertEquals("1:05", second.findViewById<TextView>(R.id.thumbDurationView).text.toString())
        // A checked item is drawn with a border.
        assertTrue(second.findViewById<BorderedImageView>(R.id.thumbImageView).drawBorder)
        second.findViewById<View>(R.id.thumbImageView).performClick()
        // Clicking the thumbnail reports its adapter position, 1.
        assertEquals(listOf(1), clicks)
    }
}
