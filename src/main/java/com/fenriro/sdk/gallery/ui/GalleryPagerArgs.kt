/*
 * Parcelable pager settings: allowed media types, item count bounds and trimmer mode. The defaults
 * allow both types, require one item and set no upper limit.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import com.fenriro.sdk.core.media.TrimmerMode
import kotlinx.android.parcel.Parcelize

@Parcelize
internal data class GalleryPagerArgs(
    internal val supportsVideo: Boolean = true,
    internal val supportsImage: Boolean = true,
    internal val maxItems: Int = Int.MAX_VALUE,
    internal val minItems: Int = 1,
    internal val mode: TrimmerMode = TrimmerMode.NORMAL
): Parcelable
