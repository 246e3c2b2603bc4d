package app.editor.timeline.music

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import app.editor.actionbuttons.EditorAttrs
import app.editor.actionbuttons.ResDrawable
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView
import com.fenriro.sdk.core.ui.extensions.h_2
import com.fenriro.sdk.editor.model.h0
import kotlin.random.Random

class MusicEffectViewFactory : h0 {

    override fun a(view: View): Int = ResDrawable.bg_selectable_music_effect

    /**
     * Random color with the given alpha; blue stays below 150 when red or green is above 150
     */
    override fun a(view: View, baseAlpha: Int): Int {
        // nextInt's bound is exclusive, so each channel falls in 0..255.
        val r = Random.nextInt(256)
        val g = Random.nextInt(256)
        val b = if (r > 150 || g > 150) Random.nextInt(150) else Random.nextInt(256)
        return Color.argb(baseAlpha, r, g, b)
    }

    override fun a(context: Context, info: com.fenriro.sdk.veui.domain.effects.e, pixelsPerMs: Double): View {
        // Any other effect type fails here with IllegalArgumentException.
        require(info is com.fenriro.sdk.veui.domain.effects.a)
        return SoundWaveView(
            ContextThemeWrapper(
                context,
                h_2.a(context, EditorAttrs.musicEditorTimelineSoundWaveStyle)
            )
        ).apply {
            descriptionText = info.k()
            // Pixels divided by pixels per ms gives milliseconds; e.g. 100 px at 0.05 px/ms is
            // 2000 ms.
            blockDurationMs = blockWidth / pixelsPerMs.toFloat()
            a(
                info.n(),
                info.j(),
                info.b(),
                info.e()
            )
        }
    }

    override fun a(
        view: View,
        newEffect: com.fenriro.sdk.veui.domain.effects.e,
        previousEffect: com.fenriro.sdk.veui.domain.effects.e
    ) {
        require(view is SoundWaveView)
        require(newEffect is com.fenriro.sdk.veui.domain.effects.a && previousEffect is com.fenriro.sdk.veui.domain.effects.a)
        // The wave data is re-applied only when n() or b() differs; a change in j() or e() alone
        // leaves the view untouched.
        if (newEffect.n() != previousEffect.n() ||
            newEffect.b() != previousEffect.b()
        ) {
            view.a(
                newEffect.n(),
                newEffect.j(),
                newEffect.b(),
                newEffect.e()
            )
        }
    }

    companion object
}
