package com.fenriro.sdk.gallery

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.camera.viewmodel.CameraRoute
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import com.fenriro.sdk.gallery.ui.GalleryFragment2
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.veui.data.EditorConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GalleryFromCameraTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    /** A video file that the device's extractor, metadata reader and an AVC decoder know. */
    private fun video(name: String): VideoGalleryResource {
        val uri = Uri.fromFile(File(app.filesDir, name).apply { writeBytes(ByteArray(16)) })
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120)
            .apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri, null), format, ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        return VideoGalleryResource(
            durationMs = 2000, speed = 1f, sourceUri = uri, height = 120, width = 160,
            mimeType = "video/mp4", validationResult = FileStatus.VALID_FILE
        )
    }

    @Test
    fun theCamerasGalleryRefusesASecondVideoOverTheMaximumAndHandsThePickToTheTrimmer() {
        FlowStart.start().get<EditorConfig>().maxMediaSources = 1
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
            ).build()
        )
        val first = video("first.mp4")
        val second = video("second.mp4")
        val activity = FlowStart.open(FlowScreen.CAMERA)
        CameraRoute.shown(activity.fragment("CameraFragment").requireView().findViewById<View>(R.id.cameraOverlayGalleryBtn)).performClick()

        val gallery = activity.fragment("GalleryContainer") as GalleryFragment2
        gallery.toggleItem(first)
        gallery.toggleItem(second)
        ShadowLooper.idleMainLooper()
        assertEquals(app.resources.getQuantityString(R.plurals.err_gallery_limit_selected, 1, 1), ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        gallery.requireView().findViewById<TextView>(R.id.galleryNextButtonView).shown().performClick()

        val trimmer = activity.fragment("VideoTrimmerFragment")
        val ranges = trimmer.requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")!!
        assertEquals(listOf(first.sourceUri), ranges.data.map { it.sourceUri })
    }
}
