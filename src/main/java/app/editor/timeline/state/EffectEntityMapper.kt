package app.editor.timeline.state

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

/**
 * Argument order matters: uuid first, then the title, then the source uri.
 */
fun EditorMusicEffect.toEntity(): TrackData =
    TrackData(
        this.uuid.uuid,
        sourceTitle,
        sourceUri
    )
