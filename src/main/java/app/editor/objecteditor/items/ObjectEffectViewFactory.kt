/*
 * Builds and refreshes the timeline views for object effects. Text and pixelate effects become
 * themed TextViews, stickers become ImageViews, and any other ObjectEffect becomes a plain View,
 * each sized from getEndTime() scaled by pixels per ms. updateEffectView later rewrites only text
 * views, while getViewPosition and bindPosition supply a selectable background drawable and a
 * random ARGB color.
 */
package app.editor.objecteditor.items

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.editor.R.attr as EditorAttrs
import app.editor.R.drawable as ResDrawable
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.math.roundToInt
import kotlin.random.Random

class ObjectEffectViewFactory : EffectViewAdapter {

    /**
     * Returns the same selectable background drawable id whatever view is passed.
     */
    override fun getViewPosition(view: View): Int = ResDrawable.bg_selectable_object_effect

    override fun createEffectView(context: Context, info: TimelineEffect, pixelsPerMs: Double): View {
        // Throws IllegalArgumentException unless info is an ObjectEffect; the check also
        // smart-casts info so the when can match its subtypes.
        require(info is ObjectEffect)
        val effectView = when (info) {
            is ObjectEffect.TextEffect -> TextView(
                ContextThemeWrapper(
                    context,
                    context.getThemeResourceId(EditorAttrs.timelineTextViewStyle)
                )
            ).apply {
                // The label is the text held in the effect's appearance parameters.
                text = info.appearanceParams.text
            }
            is ObjectEffect.StickerEffect -> ImageView(context).apply {
                // Keeps the sticker's aspect ratio and pins it to the start of the block.
                scaleType = ImageView.ScaleType.FIT_START
                // The sticker title serves as the accessibility description.
                contentDescription = info.title
                setImageURI(info.uri)
            }
            is ObjectEffect.PixelateEffect -> TextView(
                ContextThemeWrapper(
                    context,
                    context.getThemeResourceId(EditorAttrs.timelineTextViewStyle)
                )
            ).apply {
                // Pixelate blocks show the effect title as their label.
                text = info.title

                layoutParams = ViewGroup.LayoutParams(info.getEndTime().times(pixelsPerMs).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            else -> View(context)
        }
        // Applies to every branch, including the fallback View: width is getEndTime() (the duration) times pixels per ms,
        // rounded; e.g. 3000 at 0.05 px/ms gives 150 px.
        effectView.layoutParams = ViewGroup.LayoutParams(info.getEndTime().times(pixelsPerMs).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        return effectView
    }

    /**
     * Random color with the given alpha
     */
    override fun bindPosition(view: View, baseAlpha: Int): Int =
        Color.argb(baseAlpha, Random.nextInt(256), Random.nextInt(256), Random.nextInt(256))

    override fun updateEffectView(
        view: View,
        newEffect: TimelineEffect,
        previousEffect: TimelineEffect
    ) {
        // Only text effects are refreshed; other views are left as built. The text is reassigned
        // when either the text or the duration differs.
        if (newEffect is ObjectEffect.TextEffect) {
            // A TextEffect must be drawn in a TextView and its previous state must also be a
            // TextEffect, otherwise IllegalArgumentException is thrown.
            require(view is TextView)
            require(previousEffect is ObjectEffect.TextEffect)
            if (newEffect.appearanceParams.text != previousEffect.appearanceParams.text ||
                newEffect.getEndTime() != previousEffect.getEndTime()
            ) {
                // Only the text is written here; the width set in createEffectView is not
                // recomputed.
                view.text = newEffect.appearanceParams.text
            }
        }
    }
}
