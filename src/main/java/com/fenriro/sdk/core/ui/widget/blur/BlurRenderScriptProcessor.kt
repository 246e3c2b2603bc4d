package com.fenriro.sdk.core.ui.widget.blur

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * [BitmapBlur] on RenderScript's Gaussian blur intrinsic. The radius is clamped to the
 * intrinsic's range, 0 < radius <= 25.
 */
@Suppress("DEPRECATION")
class BlurRenderScriptProcessor(private val renderScript: RenderScript) : BitmapBlur {

    private val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

    override fun blurWithRadius(bitmap: Bitmap, radius: Float) {
        script.setRadius(radius.coerceIn(MIN_RADIUS, MAX_RADIUS))
        blurInto(bitmap, bitmap)
    }

    override fun blurInto(src: Bitmap, dest: Bitmap) {
        val input = Allocation.createFromBitmap(renderScript, src)
        val output = Allocation.createTyped(renderScript, input.type)
        script.setInput(input)
        script.forEach(output)
        output.copyTo(dest)
        input.destroy()
        output.destroy()
    }

    override fun release() {
        script.destroy()
        renderScript.destroy()
    }

    private companion object {
        const val MIN_RADIUS = 0.1f
        const val MAX_RADIUS = 25f
    }
}
