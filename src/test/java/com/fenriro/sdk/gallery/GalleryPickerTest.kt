/*
 * Tests that GalleryNavigator, handed a gallery contract's extras, opens the gallery, and that the
 * gallery holds to the contract's maximum of one video. Koin is started with the two gallery view
 * models, an image loader and a duration formatter for the fragment to get injected. The image
 * list of GalleryFragmentTest's FakeMediaStore is emptied, so the device provides no media.
 * HostActivity records the URIs passed to onImport; the test reads them after Next to see which
 * pick was imported.
 */
package com.fenriro.sdk.gallery

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.R
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.data.ImportCallback
import com.fenriro.sdk.core.media.GalleryMediaContract
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import com.fenriro.sdk.gallery.ui.GalleryFragment2
import com.fenriro.sdk.gallery.ui.GalleryFragmentTest
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class GalleryPickerTest {

    /** The host activity of the flow: it holds the fragment container and takes the import. */
    class HostActivity : FragmentActivity(), ImportCallback {
        /**
         * Collects every URI passed to onImport, in the order given.
         */
        val imported = mutableListOf<Uri>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, so views created later resolve the editor
            // theme's attributes.
            setTheme(R.style.Theme_VideoEditor)
            super.onCreate(savedInstanceState)
            // The activity's only content is a FrameLayout with the id
            // videoCreationFragmentContainer.
            setContentView(FrameLayout(this).apply { id = R.id.videoCreationFragmentContainer })
        }

        override fun onImport(mode: TrimmerMode, uris: List<Uri>) {
            imported += uris
        }
    }

    /**
     * Every call on the proxy returns null; a method with a primitive return type throws
     * NullPointerException when the null is unboxed.
     */
    private inline fun <reified T> noOp(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun video(id: Int) = VideoGalleryResource(
        durationMs = 1000, speed = 1f, sourceUri = Uri.parse("content://media/external/video/media/$id"),
        height = 10, width = 10, mimeType = "video/mp4", validationResult = FileStatus.VALID_FILE
    )

    @Test
    fun aSecondVideoBeyondTheMaximumOfOneIsRefusedAndTheFirstIsImported() {
        // Reuses the other test's provider and clears its shared list, so every MediaStore query
        // returns an empty cursor.
        Robolectric.setupContentProvider(GalleryFragmentTest.FakeMediaStore::class.java, MediaStore.AUTHORITY)
        GalleryFragmentTest.images.clear()
        val app = RuntimeEnvironment.getApplication()
        // Grants both media read permissions to the shadow application before the gallery opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Reports every file as valid, whatever is passed to it.
        val valid = FileChecker { FileStatus.VALID_FILE }
        startKoin {
            modules(module {
                viewModel { GalleryPagerViewModel(MediaStoreSource(app, 0), DraftsNavigator(), SaveMode.DISABLED, TestDrafts(app)) }
                viewModel { GalleryViewModel(MediaStoreSource(app, 0), noOp<PageSource>(), Dispatchers.Main, valid, valid) }
                factory { noOp<ImageLoader>() }
                // The formatter is registered under the name galleryDurationFormatter; a single
                // bound without that name would not be found.
                single(named("galleryDurationFormatter")) { DurationFormatter() }
            })
        }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the empty host fragment at once, so the navigator receives a fragment
        // that is already added.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()

        // Allows only videos, with at least one and at most one pick.
        val extras = GalleryMediaContract.toBundle(TrimmerMode.NORMAL, listOf(MediaType.Video), maxCount = 1, minCount = 1)
        // The result callback is left empty; the gallery is found by its tag below.
        GalleryNavigator(false).handleResult(WeakReference(host), Intent().putExtras(extras)) {}
        // Runs the transactions the navigator posted, so GalleryContainer is in the fragment
        // manager by the time it is looked up.
        ShadowLooper.idleMainLooper()

        val gallery = activity.supportFragmentManager.findFragmentByTag("GalleryContainer") as GalleryFragment2
        gallery.toggleItem(video(1))
        gallery.toggleItem(video(2))
        ShadowLooper.idleMainLooper()
        assertEquals(app.resources.getQuantityString(R.plurals.err_gallery_limit_selected, 1, 1), ShadowToast.getTextOfLatestToast())

        // Idles one second before pressing Next, so delayed main-thread work has run.
        gallery.requireView().findViewById<TextView>(R.id.galleryNextButtonView).let { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); it.performClick() }
        // Only the first video's URI is imported; the refused second pick never reached the
        // selection.
        assertEquals(listOf(video(1).sourceUri), activity.imported)
    }
}
