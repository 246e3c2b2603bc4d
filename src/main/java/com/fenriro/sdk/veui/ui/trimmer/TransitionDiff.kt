/*
 * Treats two transition items as the same when their providers share a clazz. Their contents count
 * as changed only when the checked flag differs, so a change of selection rebinds just the tiles
 * whose flag flipped.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effect.EffectInfo2 as EffectInfo
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

object TransitionDiff {

    val DIFF_CALLBACK: DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectInfo>>> =
        object : DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectInfo>>>() {

            override fun areItemsTheSame(
                oldItem: CheckableData<TransitionEffectProvider<EffectInfo>>,
                newItem: CheckableData<TransitionEffectProvider<EffectInfo>>
            ): Boolean {
                return oldItem.data.clazz == newItem.data.clazz
            }

            override fun areContentsTheSame(
                oldItem: CheckableData<TransitionEffectProvider<EffectInfo>>,
                newItem: CheckableData<TransitionEffectProvider<EffectInfo>>
            ): Boolean {
                // Other provider fields are not compared. A provider with the same clazz and the
                // same checked flag but a different thumb or title therefore gets no rebind.
                return oldItem.checked == newItem.checked
            }
        }
}
