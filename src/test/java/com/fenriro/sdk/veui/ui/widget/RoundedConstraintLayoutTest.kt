/*
 * Renders a 100×100 RoundedConstraintLayout with a red child into a bitmap using native graphics,
 * and checks that a corner radius set after measure and layout still clips the corners.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedConstraintLayoutTest {

    @Test
    fun aRadiusSetAfterLayoutRoundsTheCorners() {
        val context = RuntimeEnvironment.getApplication()
        val layout = RoundedConstraintLayout(context)
        layout.addView(View(context).apply { setBackgroundColor(Color.RED) }, ViewGroup.LayoutParams(100, 100))
        // EXACTLY 100 on both axes pins the layout to the bitmap's size.
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        layout.measure(exactly, exactly)
        layout.layout(0, 0, 100, 100)

        // The radius is set after layout, so the test requires it to take effect without another
        // layout pass.
        layout.cornerRadius = 40
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))

        // Pixel (2, 2) lies about 53.7 px from the corner arc's centre at (40, 40), past the 40 px
        // radius, so it must be clipped to transparent; (50, 50) is inside and stays red.
        assertEquals(listOf(Color.TRANSPARENT, Color.RED), listOf(bitmap.getPixel(2, 2), bitmap.getPixel(50, 50)))
    }
}
