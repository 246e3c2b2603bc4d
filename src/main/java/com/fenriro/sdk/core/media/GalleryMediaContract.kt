/*
 * Packs gallery request options into a Bundle, unpacks and checks them on the picker side, and
 * turns the picker's activity result into a list of URIs. The launcher supplies the finished
 * Intent, and createIntent hands it back unchanged. A Bundle from toBundle therefore reaches the
 * picker only if it is put into that Intent's extras before launch.
 */
package com.fenriro.sdk.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.MediaType
import com.fenriro.sdk.core.media2.MediaType as GalleryMediaType

class GalleryMediaContract : ActivityResultContract<Intent, List<Uri>>() {

    data class Params(
        val mode: TrimmerMode,
        val types: List<GalleryMediaType>,
        val maxCount: Int,
        val minCount: Int,
        val supportedFormats: List<String>
    )

    companion object {
        /**
         * Defaults ask for exactly one item of any gallery media type, in any format that pictures
         * or videos support.
         */
        fun toBundle(
            mode: TrimmerMode,
            types: List<GalleryMediaType> = GalleryMediaType.values().asList(),
            maxCount: Int = 1, minCount: Int = 1,
            supportedFormats: Set<String> = MediaType.PICTURE.supportedFormats + MediaType.VIDEO.supportedFormats
        ): Bundle = bundleOf(
            "EXTRA_MEDIA_REQUEST_MODE" to mode,
            "EXTRA_MEDIA_TYPE" to types,
            "EXTRA_MEDIA_DATA_MAX_COUNT" to maxCount,
            "EXTRA_MEDIA_DATA_MIN_COUNT" to minCount,
            "EXTRA_MEDIA_SUPPORTED_FORMATS" to supportedFormats
        )

        fun fromBundle(bundle: Bundle): Params {
            val minCount = bundle.getInt("EXTRA_MEDIA_DATA_MIN_COUNT", 1)
            val maxCount = bundle.getInt("EXTRA_MEDIA_DATA_MAX_COUNT", 1)
            // A missing count is read as 1, and equal counts are allowed. For example, min 2 with
            // max 1 throws here, before the mode is read.
            if (maxCount < minCount) {
                throw java.lang.IllegalArgumentException(
                    "Wrong params on media request. " +
                            "maxCount must be more or equal to minCount"
                )
            }

            // The cast has no null fallback, so a missing or wrongly typed mode throws; the mode
            // is the only value with no default.
            val mode = bundle.getSerializable("EXTRA_MEDIA_REQUEST_MODE") as TrimmerMode
            // A missing or non-list value gives an empty list instead of an error.
            val types = bundle.getSerializable("EXTRA_MEDIA_TYPE") as? List<GalleryMediaType> ?: emptyList()
            // toBundle stores the formats as a Set, so read any collection back
            val supportedFormats =
                (bundle.getSerializable("EXTRA_MEDIA_SUPPORTED_FORMATS") as? Collection<String>)?.toList() ?: emptyList()
            return Params(
                mode = mode,
                types = types,
                maxCount = maxCount,
                minCount = minCount,
                supportedFormats = supportedFormats
            )
        }
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        // A cancel or a missing Intent is reported as an empty list, not as an error.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return emptyList()
        }

        // The single-pick data URI comes first, followed by every clip item in order; nothing
        // removes a URI that appears in both.
        val uris = ArrayList<Uri>()
        val data = intent.data
        if (data != null) {
            uris.add(data)
        }
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                uris.add(clipData.getItemAt(i).uri)
            }
        }
        // A successful result that carries no URI at all is treated as an error.
        if (uris.isEmpty()) {
            throw IllegalStateException("Empty result of media request")
        }
        return uris
    }
}
