/*
 * Requests timeline thumbnails for a generated 3 s clip through ThumbCollectorCache and checks how
 * many there are and their scaled size. The Collected observer records the metadata and bitmaps
 * that the collector reports. Its latch opens on the first report in which every bitmap is
 * present, or on an error. The test waits on that latch, asserts on what was recorded, and
 * releases the cache.
 */
package com.fenriro.sdk.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.ThumbsObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThumbnailsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The fields are volatile and completion goes through a latch because the collector may report
     * on another thread, while the test thread reads the fields only after the latch opens.
     */
    private class Collected : ThumbsObserver {
        @Volatile var meta: ThumbCollector.ResultVideoThumbsMeta? = null
        @Volatile var thumbs: Map<ParcelUuid, List<Bitmap?>> = emptyMap()
        val done = CountDownLatch(1)

        override fun onSuccess(map: Map<ParcelUuid, List<Bitmap?>>) {
            // Each list is copied, so what the test checks stays fixed at this report.
            thumbs = map.mapValues { it.value.toList() }
            // The latch opens only once every list has no null entry; earlier reports just replace
            // the snapshot.
            if (thumbs.values.all { list -> list.all { it != null } }) done.countDown()
        }

        override fun onResult(resultThumbsMeta: ThumbCollector.ResultVideoThumbsMeta) {
            meta = resultThumbsMeta
        }

        // An error also opens the latch, so the wait ends early and the asserts below then fail on
        // the missing data.
        override fun onError(e: Throwable) = done.countDown()

        override fun dispose() = Unit
    }

    @Test
    fun collectsOneScaledThumbPerStepOfTheRange() {
        val video = MediaFiles.video(folder.root, "clip.mp4", 3)
        val uuid = ParcelUuid(UUID.randomUUID())
        val collected = Collected()
        val cache = ThumbCollectorCache(context)
        val handler = cache.getThumbCollector("timeline", collected)

        handler.requestThumbs(
            ThumbRequestParams(
                ThumbRequestParams.ThumbsConfig(width = 60, height = 60, numPerScreen = 4.0, maxTotalDurationMs = 2000),
                listOf(ThumbRequestParams.ThumbVideoRequestParams(uuid, Uri.fromFile(video), 0L..3000L))
            )
        )
        handler.collectAll()

        // await returns false if the latch has not opened within 60 s, which fails the test
        // instead of hanging it.
        assertTrue(collected.done.await(60, TimeUnit.SECONDS))
        // 2 s fill the screen with 4 thumbs, so 3 s of video take 6
        assertEquals(6, collected.meta!!.totalThumbsCount)
        val thumbs = collected.thumbs.getValue(uuid)
        assertEquals(6, thumbs.size)
        thumbs.forEach {
            assertEquals(60, it!!.height)
            // The clip is 160x120 (4:3), so at the requested height of 60 the thumb is 60 * 4 / 3
            // = 80 px wide, not the configured 60.
            assertEquals(80, it.width)
        }
        cache.release()
    }
}
