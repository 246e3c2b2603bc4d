/*
 * Builds the fixed, ordered list of music timeline actions: add track, add voice recording,
 * effects, edit and delete.
 */
package app.editor.timeline.music

import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.registry.EffectInfo2
import app.editor.timeline.music.MusicTimelineItem.*

class EffectListProvider(
    private val equalizerEffects: List<EffectInfo2<FilterGraphProvider>>
) : TimelineItemProvider {

    override fun provide(): List<MusicTimelineItem> {
       return mutableListOf<MusicTimelineItem>().apply {
            add(AddMusicTrackItem())
            add(AddVoiceRecordingItem())
            // The effects entry appears only when there are equalizer effects to choose from.
            if (equalizerEffects.isNotEmpty()) add(MusicTrackEffectsItem())
            add(EditMusicTrackItem())
            add(DeleteMusicTrackItem())
        }
    }
}
