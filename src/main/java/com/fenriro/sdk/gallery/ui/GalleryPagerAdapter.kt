/*
 * Builds one ViewPager2 page per entry in mediaTypes, so the page count equals the list size. Each
 * page is a GalleryFragment that shares the same trimmer mode and gets the GalleryMode matching
 * its media type.
 */
package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.core.media.TrimmerMode

internal class GalleryPagerAdapter(
    private val mode: TrimmerMode,
    fm: FragmentManager,
    lifecycle: Lifecycle,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int = mediaTypes.size

    override fun createFragment(position: Int): Fragment {
        val mediaType = mediaTypes[position]
        return GalleryFragment.newInstance(
            when (mediaType) {
                MediaType.Video -> GalleryArgs(
                    mode = mode,
                    galleryMediaType = GalleryMode.VIDEO
                )
                MediaType.Image -> GalleryArgs(
                    mode = mode,
                    galleryMediaType = GalleryMode.IMAGE
                )
            }
        )
    }
}
