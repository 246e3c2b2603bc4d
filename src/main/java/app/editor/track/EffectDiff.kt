package app.editor.track

import androidx.recyclerview.widget.DiffUtil
import app.editor.timeline.state.EqualizerEffectItem

object EffectDiff {

    val diffCallback: DiffUtil.ItemCallback<EqualizerEffectItem> = EffectDiffCallback()

    private class EffectDiffCallback : DiffUtil.ItemCallback<EqualizerEffectItem>() {

        // Identity uses full equality, so any changed field counts as a new item, while contents
        // compare only path and title.
        override fun areItemsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem) =
            (oldItem.checkableEffect.effect.path == newItem.checkableEffect.effect.path) &&
                    (oldItem.checkableEffect.effect.title == newItem.checkableEffect.effect.title)
    }
}
