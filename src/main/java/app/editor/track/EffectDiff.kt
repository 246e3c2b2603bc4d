package app.editor.track

import androidx.recyclerview.widget.DiffUtil
import app.editor.timeline.state.EqualizerEffectItem

object EffectDiff {

    val diffCallback: DiffUtil.ItemCallback<EqualizerEffectItem> = EffectDiffCallback()

    private class EffectDiffCallback : DiffUtil.ItemCallback<EqualizerEffectItem>() {

        // Identity uses the effect, while contents use full equality, so any changed field
        // counts as an update of the same item.
        override fun areItemsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem) =
            oldItem.checkableEffect.effect == newItem.checkableEffect.effect

        override fun areContentsTheSame(oldItem: EqualizerEffectItem, newItem: EqualizerEffectItem) =
            oldItem == newItem
    }
}
