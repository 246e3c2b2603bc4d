/*
 * Opens the media gallery picker as a fragment on behalf of a host fragment. createResult packs
 * the caller's extras into a bare Intent. handleResult reads a GalleryMediaContract back from that
 * Intent's extras and turns its media types, count limits and selection mode into
 * GalleryPagerArgs. It then places a new GalleryFragment2, tagged "GalleryContainer" and added to
 * the back stack, into the video creation container of the host's activity. The constructor flag
 * picks which of two fragment-manager helpers does the replacement.
 */
package com.fenriro.sdk.gallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.media.GalleryMediaContract
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.extensions.replaceFragment
import com.fenriro.sdk.core.ui.extensions.replaceFragmentWithOptions
import com.fenriro.sdk.resources3.ViewIds
import com.fenriro.sdk.gallery.ui.GalleryFragment2
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import java.lang.ref.WeakReference

internal class GalleryNavigator(private val replaceContainer: Boolean): ScreenComponent<List<Uri>, Fragment> {

    override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<List<Uri>> {
        return ScreenComponent.ComponentResult.RequestUi(
            intent = Intent().apply {
                putExtras(extras)
            })
    }

    override fun attachView(hostComponent: WeakReference<Fragment>) {

    }

    override fun handleResult(hostComponent: WeakReference<Fragment>, intent: Intent, block: (List<Uri>) -> Unit) {
        // If the intent has no extras or fromBundle returns null, no gallery is shown.
        intent.extras?.let {
            GalleryMediaContract.fromBundle(it)?.apply {
                val selectionMode = mode
                // Each flag is true only when its type is in the contract's set. A set holding
                // only MediaType.Image gives video false and photo true.
                val videoTypeIncluded = types.contains(MediaType.Video)
                val photoTypeIncluded = types.contains(MediaType.Image)

                val galleryPagerArgs = GalleryPagerArgs(videoTypeIncluded, photoTypeIncluded, maxCount, minCount, selectionMode)

                // A host fragment that has been collected, or that has no activity, gives null
                // here and skips navigation in both branches.
                if (replaceContainer) hostComponent.get()?.activity?.supportFragmentManager?.replaceFragmentWithOptions(
                    GalleryFragment2.newInstance(galleryPagerArgs), tag ="GalleryContainer", containerViewId= ViewIds.videoCreationFragmentContainer, addToBackStack = true)
                else hostComponent.get()?.activity?.supportFragmentManager?.replaceFragment(GalleryFragment2.newInstance(galleryPagerArgs), tag="GalleryContainer", containerId=ViewIds.videoCreationFragmentContainer, addToBackStack = true)
            }
        }
    }
}
