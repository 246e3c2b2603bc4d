/*
 * Builds and refreshes SoundWaveView blocks for music effects, themed with the music sound wave
 * style. createEffectView labels the block, converts its width to a duration and applies wave data
 * when present. updateEffectView re-applies the wave when it changes, and bindPosition picks a
 * random color, capping blue when red or green is high.
 */
package app.editor.timeline.music

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import app.editor.R.attr as EditorAttrs
import app.editor.R.drawable as ResDrawable
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.editor.model.EffectViewAdapter
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimelineEffect
import kotlin.random.Random

class MusicEffectViewFactory : EffectViewAdapter {

    /**
     * Returns the music selectable background drawable id for any view.
     */
    override fun getViewPosition(view: View): Int = ResDrawable.bg_selectable_music_effect

    /**
     * Random color with the given alpha; blue stays below 150 when red or green is above 150
     */
    override fun bindPosition(view: View, baseAlpha: Int): Int {
        val r = Random.nextInt(256)
        val g = Random.nextInt(256)
        // For example, r = 200 and g = 40 give b in 0..149, while r = 100 and g = 90 give b in
        // 0..255.
        val b = if (r > 150 || g > 150) Random.nextInt(150) else Random.nextInt(256)
        return Color.argb(baseAlpha, r, g, b)
    }

    override fun createEffectView(context: Context, info: TimelineEffect, pixelsPerMs: Double): View {
        // Throws IllegalArgumentException for any effect other than EditorMusicEffect.
        require(info is EditorMusicEffect)
        return SoundWaveView(
            ContextThemeWrapper(
                context,
                context.getThemeResourceId(EditorAttrs.musicEditorTimelineSoundWaveStyle)
            )
        ).apply {
            setDescriptionText(info.sourceTitle)
            // Milliseconds per block are blockWidth divided by pixelsPerMs; for example, 120 at
            // 0.04 px/ms gives 3000 ms.
            setBlockDurationMs(blockWidth / pixelsPerMs.toFloat())
            // With no wave data, the block shows only its label and block duration.
            info.waveData?.let { wave ->
                setWaveData(wave, info.sourceDurationMs, info.effectDurationMs, info.startOnSourceMs)
            }
        }
    }

    override fun updateEffectView(
        view: View,
        newEffect: TimelineEffect,
        previousEffect: TimelineEffect
    ) {
        // The view and both effects must be of the music types, or IllegalArgumentException is
        // thrown; a null new wave skips the update.
        require(view is SoundWaveView)
        require(newEffect is EditorMusicEffect && previousEffect is EditorMusicEffect)
        // The wave data is re-applied only when the wave, the trimmed duration or the source
        // start differs; a change in the source duration alone leaves the view untouched.
        val wave = newEffect.waveData
        if (wave != null && (wave != previousEffect.waveData ||
            newEffect.effectDurationMs != previousEffect.effectDurationMs ||
            newEffect.startOnSourceMs != previousEffect.startOnSourceMs)
        ) {
            view.setWaveData(
                wave,
                newEffect.sourceDurationMs,
                newEffect.effectDurationMs,
                newEffect.startOnSourceMs
            )
        }
    }

    companion object
}
