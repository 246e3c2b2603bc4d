/*
 * Defines the parcelable actions of the music timeline editor, each passing a theme icon
 * attribute, a string id and a category to TimelineEffectEditorAction. The three add actions share
 * category 1, while effects, edit and delete use category 2.
 */
package app.editor.timeline.music

import app.editor.R.attr as EditorAttrs
import app.editor.R.string as StringIds
import app.timeline.editor.actions.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize

sealed class MusicTimelineItem(
    iconAttrResId: Int,
    nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    @Parcelize
    internal class AddMusicEffectItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_effects,
        nameResId = StringIds.action_add_music_effect,
        category = 1
    )

    @Parcelize
    internal class AddMusicTrackItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_tracks,
        nameResId = StringIds.action_add_music_track,
        category = 1
    )

    /**
     * Voice recording is grouped with the other additions in category 1.
     */
    @Parcelize
    internal class AddVoiceRecordingItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_track_recording,
        nameResId = StringIds.action_add_voice_recording,
        category = 1
    )

    /**
     * Category 2 groups this with the edit and delete actions.
     */
    @Parcelize
    internal class MusicTrackEffectsItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_track_effects,
        nameResId = StringIds.action_effects,
        category = 2
    )

    @Parcelize
    internal class EditMusicTrackItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_track_edit,
        nameResId = StringIds.action_edit,
        category = 2
    )

    /**
     * Reuses the generic action_delete string, as the object editor's delete action does.
     */
    @Parcelize
    internal class DeleteMusicTrackItem : MusicTimelineItem(
        iconAttrResId = EditorAttrs.music_editor_icon_track_delete,
        nameResId = StringIds.action_delete,
        category = 2
    )
}
