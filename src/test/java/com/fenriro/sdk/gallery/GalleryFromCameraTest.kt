/*
 * Robolectric tests that drive the editor flow from the host start through the camera's gallery
 * button into the gallery, then check what reaches the trimmer and how the back stack unwinds.
 * Every test begins with openGallery, which places the test license, optionally caps the editor's
 * media sources, runs StartExample and clicks the camera's gallery button. Picks are made either
 * with toggleItem on the gallery fragment or, in the library test, by clicking a real cell whose
 * row comes from DeviceLibrary, a provider registered under the MediaStore authority. The trimmer
 * fragment's EXTRA_VIDEO_RANGES argument is where each test reads back what was picked.
 */
package com.fenriro.sdk.gallery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.camera.viewmodel.CameraRoute
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.FlowStart.backStack
import com.fenriro.sdk.gallery.FlowStart.systemBack
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import com.fenriro.sdk.gallery.ui.GalleryAdapter
import com.fenriro.sdk.gallery.ui.GalleryFragment2
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The camera's gallery, from the host's start (StartExample) on the start example's device. */
@RunWith(RobolectricTestRunner::class)
class GalleryFromCameraTest {

    /**
     * Runs after every test, so that Koin and the license placed by one test's flow do not carry
     * into the next.
     */
    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    /** The host opens the editor, which starts at the camera; the camera's gallery button opens the gallery. */
    private fun openGallery(maxMediaSources: Int? = null): Pair<VideoCreationActivity, GalleryFragment2> {
        // The license is placed before anything of the flow is started.
        TestLicense.place()
        // Only when a maximum is given is the EditorConfig fetched through FlowStart.start() and
        // its maxMediaSources set, before StartExample.run, so the gallery opened below works with
        // that cap; with null the config is left as it is.
        maxMediaSources?.let { FlowStart.start().get<EditorConfig>().maxMediaSources = it }
        // The cast throws unless the host's start lands on VideoCreationActivity.
        val activity = StartExample.run() as VideoCreationActivity
        // The gallery button is looked up inside the view of the fragment tagged CameraFragment;
        // after the click the gallery is expected under the tag GalleryContainer.
        CameraRoute.shown(activity.fragment("CameraFragment").requireView().findViewById<View>(R.id.cameraOverlayGalleryBtn)).performClick()
        return activity to activity.fragment("GalleryContainer") as GalleryFragment2
    }

    /**
     * Advances the main looper by one second so that main-thread work posted with a delay of up to
     * a second runs first. It then finds the Next button, has shown assert that it is visible,
     * sized and has text, and clicks it.
     */
    private fun GalleryFragment2.next() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        requireView().findViewById<TextView>(R.id.galleryNextButtonView).shown().performClick()
    }

    /**
     * With a maximum of one source, the second toggle goes over it: the gallery shows the plural
     * limit message for 1, keeps the first video, and passes only that video on to the trimmer.
     */
    @Test
    fun theCamerasGalleryRefusesASecondVideoOverTheMaximumAndHandsThePickToTheTrimmer() {
        val first = video("first.mp4")
        val second = video("second.mp4")
        val (activity, gallery) = openGallery(maxMediaSources = 1)
        // The back control must carry a fitting word, not only an icon.
        gallery.requireView().findViewById<View>(R.id.galleryBackView).shown(word = true)

        gallery.toggleItem(first)
        gallery.toggleItem(second)
        // Lets the toast posted for the refused toggle appear before ShadowToast is read.
        ShadowLooper.idleMainLooper()
        assertEquals(app.resources.getQuantityString(R.plurals.err_gallery_limit_selected, 1, 1), ShadowToast.getTextOfLatestToast())
        gallery.next()

        val trimmer = activity.fragment("VideoTrimmerFragment")
        val ranges = trimmer.requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")!!
        // Only the first video's file URI may be in the ranges, so the refused second pick left no
        // trace.
        assertEquals(listOf(first.sourceUri), ranges.data.map { it.sourceUri })
    }

    /**
     * Native graphics mode draws real bitmaps whose pixels can be read, and the thumbnail check
     * below depends on that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVideoOfTheDevicesLibraryIsPickedInTheCamerasGalleryAndReachesTheTrimmer() {
        val clip = File(app.filesDir, "library.mp4")
        // Writes a real two-second 640x360 clip with ffmpeg's lavfi test source, so the device's
        // retriever and decoder have actual frames to read.
        MediaFiles.ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x360:rate=10:duration=2", "-pix_fmt", "yuv420p", clip.path)
        // The list lives in the provider's companion object and outlives each test, so it is
        // cleared before the clip becomes its only entry, at index 0.
        DeviceLibrary.files.clear()
        DeviceLibrary.files += clip
        // Registered under MediaStore.AUTHORITY, DeviceLibrary answers the flow's media queries
        // and file opens.
        Robolectric.setupContentProvider(DeviceLibrary::class.java, MediaStore.AUTHORITY)
        val (activity, gallery) = openGallery()

        // The library's video once the gallery has checked it, pressed as it is shown.
        val item = FlowStart.waitFor("the library's video, checked") {
            // The isShown filter skips lists with this id that are not on screen. The first cell
            // counts only once its item has a validationResult and a view holder bound at position
            // 0; until then the lambda yields null and the wait goes on.
            gallery.requireView().allViews.filterIsInstance<RecyclerView>().filter { it.id == R.id.galleryRecyclerView && it.isShown }
                .firstNotNullOfOrNull { list ->
                    (list.adapter as GalleryAdapter).currentList.firstOrNull()?.validationResult?.let { list.findViewHolderForAdapterPosition(0)?.itemView }
                }
        }
        // Its cell shows the clip's picture (the frame that the device's retriever gives), with its length: more than
        // one colour along its middle row, once the loader's 1 % thumbnail (a pixel or two wide) has been replaced.
        FlowStart.waitFor("the video's picture") {
            (item.findViewById<ImageView>(R.id.thumbnailImageView).drawable as? BitmapDrawable)?.bitmap
                ?.takeIf { picture -> (0 until picture.width).map { picture.getPixel(it, picture.height / 2) }.distinct().size > 1 }
        }
        // Lets delayed main-thread work settle before the cell is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        item.shown().performClick()
        ShadowLooper.idleMainLooper()
        // A broken-file toast here would mean the gallery could not open or check the clip through
        // the provider.
        assertNotEquals(app.getString(R.string.err_gallery_broken_file), ShadowToast.getTextOfLatestToast())
        // Picked, its cell shows its mark whole.
        val mark = item.findViewById<View>(R.id.selectRadioBtn).shown()
        // getGlobalVisibleRect fills the rectangle with the part of the mark that is visible, so a
        // mark clipped by its cell or the screen gives a smaller size than its own width and
        // height.
        val seen = Rect().also { mark.getGlobalVisibleRect(it) }
        assertEquals("the picked video's mark", mark.width to mark.height, seen.width() to seen.height())
        gallery.next()

        val trimmer = activity.fragment("VideoTrimmerFragment")
        val ranges = trimmer.requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")!!
        // The single clip is at index 0 and DeviceLibrary gives it _ID 0 + 1, so the expected
        // source is the video media URI ending in 1.
        assertEquals(listOf(Uri.parse("content://media/external/video/media/1")), ranges.data.map { it.sourceUri })
        // Play plays it in the trimmer's preview: the decoder's frames reach the preview, whose time moves on.
        val viewModel = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        // The play control must show a word that fits, not just an icon.
        trimmer.requireView().findViewById<View>(R.id.trimPlayButton).shown(word = true).performClick()
        // Each poll advances the main looper by 20 ms. The wait ends once playbackPosition is
        // above 500, which requires the preview to advance rather than stay at its start.
        FlowStart.waitFor("the preview playing") {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            viewModel.playbackPosition.value?.takeIf { it > 500 }
        }
    }

    /**
     * A system Back in the editor brings up the reset alert. Confirming it must leave the trimmer
     * on top of the camera and gallery, and the next Back must leave the gallery on top.
     */
    @Test
    fun resetInTheEditorClosesItToTheTrimmerAndTheNextBackGoesToTheGallery() {
        val (activity, gallery) = openGallery()
        gallery.toggleItem(video("clip.mp4"))
        gallery.next()
        // Done in the trimmer moves the flow on to the fragment tagged EditorFragment.
        activity.fragment("VideoTrimmerFragment").requireView().findViewById<View>(R.id.trimmerActionDoneButton).shown().performClick()
        val editor = activity.fragment("EditorFragment")
        // Back in the editor, "Reset all?" Reset: the trimmer is on top; Back there: the gallery.
        activity.systemBack()
        // The alert is looked up among the editor's child fragments under the tag
        // EditorAlertDialogFragment. The wait ends once that fragment has a view.
        val reset = FlowStart.waitFor("reset alert") { editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        reset.findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).shown().performClick()
        // The back stack must equal these three tags exactly and in this order; the message shows
        // the stack as it stood when the wait began.
        FlowStart.waitUntil("the trimmer on top of ${activity.backStack()}") { activity.backStack() == listOf("CameraFragment", "GalleryContainer", "VideoTrimmerFragment") }
        activity.systemBack()
        FlowStart.waitUntil("the gallery on top of ${activity.backStack()}") { activity.backStack() == listOf("CameraFragment", "GalleryContainer") }
    }

    @Test
    fun threePhotosPickedInTheCamerasGalleryReachTheTrimmerAsSlideshows() {
        val (activity, gallery) = openGallery()
        // One solid-colour PNG per colour, each under its own file name, so the three picks are
        // distinct.
        val photos = listOf("red", "green", "blue").map { photo(it) }

        photos.forEach { gallery.toggleItem(it) }
        gallery.next()

        val trimmer = activity.fragment("VideoTrimmerFragment")
        val ranges = trimmer.requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")!!.data
        // Three photos give three ranges, and every one of them must be of type SLIDESHOW.
        assertEquals(List(3) { PickerSource.SLIDESHOW }, ranges.map { it.type })
        // Each range's source URI path must name a file that is not empty; a URI without a path
        // makes the !! throw.
        assertTrue("$ranges", ranges.all { File(it.sourceUri.path!!).length() > 0 })
    }

    /** The device's media library (MediaStore): lists the video files put into it, and opens them. */
    class DeviceLibrary : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row per file, whatever the uri, selection or order. _ID and DATE_ADDED are
         * index + 1, so the first file is 1. Only the requested columns are filled, in the
         * projection's order, and a column the map lacks gets null. A null projection throws on
         * the !!.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection!!).apply {
                files.forEachIndexed { i, file ->
                    val row = mapOf(
                        MediaStore.MediaColumns._ID to i + 1, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to "Camera",
                        MediaStore.MediaColumns.DATE_ADDED to i + 1, MediaStore.MediaColumns.TITLE to file.name,
                        MediaStore.Files.FileColumns.MEDIA_TYPE to MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                        MediaStore.MediaColumns.MIME_TYPE to "video/mp4", MediaStore.Video.Media.DURATION to "2000",
                        MediaStore.MediaColumns.WIDTH to 640, MediaStore.MediaColumns.HEIGHT to 360
                    )
                    addRow(projection.map { row[it] })
                }
            }
        /**
         * Reverses the _ID given in query: the URI's trailing id minus 1 is the list index, so id
         * 1 opens the first file. An id with no file behind it throws IndexOutOfBoundsException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String = "video/mp4"
        /**
         * The provider only reads: inserts return null, and deletes and updates change 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Kept in the companion so the test and the provider instance Robolectric creates
             * share one list.
             */
            val files = mutableListOf<File>()
        }
    }

    internal companion object {
        /**
         * Reads the current Robolectric application each time it is used.
         */
        private val app get() = RuntimeEnvironment.getApplication()

        /** A 640x360 clip, which the device's extractor and metadata reader know. */
        internal fun video(name: String): VideoGalleryResource {
            val file = File(app.filesDir, name)
            MediaFiles.ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x360:rate=10:duration=2", "-pix_fmt", "yuv420p", file.path)
            // The resource is built directly from a file URI and marked VALID_FILE. Its 640x360
            // size and 2000 ms duration match the ffmpeg parameters, so no MediaStore row is
            // needed for it.
            val uri = Uri.fromFile(file)
            return VideoGalleryResource(
                durationMs = 2000, speed = 1f, sourceUri = uri, height = 360, width = 640,
                mimeType = "video/mp4", validationResult = FileStatus.VALID_FILE
            )
        }

        /** A 640x480 photo in one colour, as the camera's gallery lists it. */
        internal fun photo(colour: String): ImageGalleryResource {
            val file = File(app.filesDir, "$colour.png")
            // Writes a single frame of the named colour at 640x480 into the app's files, named
            // after the colour.
            MediaFiles.ffmpeg("-f", "lavfi", "-i", "color=c=$colour:size=640x480", "-frames:v", "1", file.path)
            return ImageGalleryResource(Uri.fromFile(file), "Camera", 480, 640, "image/png", FileStatus.VALID_FILE)
        }
    }
}
