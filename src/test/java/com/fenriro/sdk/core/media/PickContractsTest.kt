/*
 * Checks two activity-result contracts used for picking media. Each contract packs its launch
 * parameters into a Bundle and reads them back through fromBundle. Each contract also turns a
 * result code and an Intent into a pick: the gallery contract gives a list of Uris and the track
 * contract gives one TrackData or null. Both contracts give nothing for a cancelled result.
 */
package com.fenriro.sdk.core.media

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media2.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PickContractsTest {

    @Test
    fun galleryPickCarriesItsParamsAndReturnsDataThenClipUris() {
        // TrimmerMode.values().first() keeps the test independent of which constants the enum
        // holds. After the round trip only the media types and the two counts are checked.
        val bundle = GalleryMediaContract.toBundle(TrimmerMode.values().first(), listOf(MediaType.Video), maxCount = 3, minCount = 2)
        val params = GalleryMediaContract.fromBundle(bundle)
        assertEquals(listOf(MediaType.Video), params.types)
        assertEquals(3 to 2, params.maxCount to params.minCount)

        val first = Uri.parse("content://media/1")
        val second = Uri.parse("content://media/2")
        // The Intent carries one Uri as its data and another as a raw clip item with an empty
        // label. The expected list puts the data Uri before the clip Uri.
        val result = Intent().setData(first).apply { clipData = ClipData.newRawUri("", second) }
        assertEquals(listOf(first, second), GalleryMediaContract().parseResult(Activity.RESULT_OK, result))
        // The same Intent with RESULT_CANCELED must give an empty list, even though it still holds
        // both Uris.
        assertEquals(emptyList<Uri>(), GalleryMediaContract().parseResult(Activity.RESULT_CANCELED, result))
    }

    @Test
    fun trackPickReturnsTheTrackOfAnOkResultOnly() {
        val track = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///music/song.mp3"))
        val result = Intent().putExtra(TrackPickContract.EXTRA_TRACK_DATA, track)

        assertEquals(track, TrackPickContract().parseResult(Activity.RESULT_OK, result))
        assertNull(TrackPickContract().parseResult(Activity.RESULT_CANCELED, result))
        // Params is compared by equals, so the round trip must keep the effect type, the track and
        // the 3000 value together.
        val params = TrackPickContract.fromBundle(TrackPickContract.toBundle(EffectType.values().first(), track, 3000))
        assertEquals(TrackPickContract.Params(EffectType.values().first(), track, 3000), params)
    }
}
