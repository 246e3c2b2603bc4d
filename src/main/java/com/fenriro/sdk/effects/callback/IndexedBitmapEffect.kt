package com.fenriro.sdk.effects.callback

import android.graphics.Bitmap
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.effects.media.BitmapEffect
import java.util.UUID

/**
 * A bitmap effect that also carries an index (for the pixelate editor, its square size).
 */
class IndexedBitmapEffect(
    uuid: UUID,
    bitmap: Bitmap,
    params: RenderParams,
    val index: Int
) : BitmapEffect(uuid, bitmap, params) {

    override fun getType(): Int = 5
}
