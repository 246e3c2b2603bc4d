package app.editor.objecteditor.items

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.editor.actionbuttons.EditorAttrs
import app.editor.actionbuttons.ResDrawable
import com.fenriro.sdk.core.ui.extensions.h_2
import com.fenriro.sdk.editor.model.h0
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.math.roundToInt
import kotlin.random.Random

class ObjectEffectViewFactory : h0 {

    override fun a(view: View): Int = ResDrawable.bg_selectable_object_effect

    override fun a(context: Context, info: com.fenriro.sdk.veui.domain.effects.e, pixelsPerMs: Double): View {
        // Non-ObjectEffect input throws IllegalArgumentException; ObjectEffect subtypes other than
        // the three below get an empty View.
        require(info is ObjectEffect)
        val effectView = when (info) {
            is ObjectEffect.c -> TextView(
                ContextThemeWrapper(
                    context,
                    h_2.a(context, EditorAttrs.timelineTextViewStyle)
                )
            ).apply {
                text = info.e().j()
            }
            is ObjectEffect.b -> ImageView(context).apply {
                // FIT_START pins the image to the block's start instead of centering it.
                scaleType = ImageView.ScaleType.FIT_START
                contentDescription = info.f()
                setImageURI(info.g())
            }
            is ObjectEffect.PixelateEffect -> TextView(
                ContextThemeWrapper(
                    context,
                    h_2.a(context, EditorAttrs.timelineTextViewStyle)
                )
            ).apply {
                text = info.i()

                layoutParams = ViewGroup.LayoutParams(info.b().times(pixelsPerMs).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            else -> View(context)
        }
        // Applies to every branch, including the fallback View: width is b() times pixels per ms,
        // rounded; e.g. 3000 at 0.05 px/ms gives 150 px.
        effectView.layoutParams = ViewGroup.LayoutParams(info.b().times(pixelsPerMs).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        return effectView
    }

    /**
     * Random color with the given alpha
     */
    override fun a(view: View, baseAlpha: Int): Int =
        Color.argb(baseAlpha, Random.nextInt(256), Random.nextInt(256), Random.nextInt(256))

    override fun a(
        view: View,
        newEffect: com.fenriro.sdk.veui.domain.effects.e,
        previousEffect: com.fenriro.sdk.veui.domain.effects.e
    ) {
        // Only text effects are refreshed; other views are left as built. The text is reassigned
        // when either j() or b() differs.
        if (newEffect is ObjectEffect.c) {
            require(view is TextView)
            require(previousEffect is ObjectEffect.c)
            if (newEffect.e().j() != previousEffect.e().j() ||
                newEffect.b() != previousEffect.b()
            ) {
                view.text = newEffect.e().j()
            }
        }
    }
}
