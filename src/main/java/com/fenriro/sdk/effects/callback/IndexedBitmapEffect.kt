package com.fenriro.sdk.effects.callback

import android.graphics.Bitmap
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.effects.media.BitmapEffect
import java.util.UUID

/**
 * A bitmap effect that also carries an index (for the pixelate editor, its square size). It is the
 * [Task] that the pixelate and object editors look for on a mask's track: they bring the track's
 * span and quad up to date, or take the track off, themselves, so nothing is left to run.
 */
class IndexedBitmapEffect(
    uuid: UUID,
    bitmap: Bitmap,
    params: RenderParams,
    val index: Int
) : BitmapEffect(uuid, bitmap, params), Task {

    override fun getType(): Int = 5

    override fun execute() = Unit
}
