/*
 * Turns equalizer effect descriptions into Effect2 entries, with a none entry first, and publishes
 * them as EqualizerEffectItem lists through items. selectEffect and previewEffect both find the
 * entry whose provider yields the same filter graph as the argument, then rebuild the whole list.
 * Selecting marks that entry Enabled with nothing checked; previewing checks it and leaves every
 * entry Disabled.
 */
package app.editor.timeline.music

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.editor.timeline.state.EffectSelection
import app.editor.timeline.state.EqualizerEffectItem
import com.fenriro.sdk.core.effect.CheckableEffect
import com.fenriro.sdk.core.effect.Effect2
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.extensions.buildResourceUri
import com.fenriro.sdk.effect.registry.EffectInfo2

class EffectListViewModel(
    effects: List<EffectInfo2<FilterGraphProvider>>,
    context: Context,
    private val noneIconRes: Int,
) {

    private val noneEffect = Effect2(
        title = context.getString(app.editor.R.string.editor_effect_empty_name),
        typeId = 2004,
        previewUri = context.buildResourceUri(noneIconRes)
    )

    private val allEffects = effects
        .map { effectInfo ->
            Effect2(
                title = context.getString(effectInfo.nameRes),
                typeId = 2004,
                previewUri = context.buildResourceUri(effectInfo.iconRes),
                provider = effectInfo,
                colorRes = effectInfo.colorRes
            )
        }
        .let { list ->
            if (list.isNotEmpty()) listOf(noneEffect) + list else list
        }

    val items get() = this._items as LiveData<List<EqualizerEffectItem>>
    private val _items = MutableLiveData<List<EqualizerEffectItem>>()

    private fun buildItems(
        list: List<Effect2>,
        previewed: Effect2?,
        selected: Effect2?,
    ): List<EqualizerEffectItem> {
        // Checked state compares by reference and selection by equals; each caller passes null for
        // one of the two, so only one kind of mark is set per rebuild.
        return list.map { effect ->
            EqualizerEffectItem(
                checkableEffect = CheckableEffect(
                    effect = effect,
                    isChecked = effect === previewed,
                    isUncheckable = true,
                ),
                selection = if (effect == selected) EffectSelection.Enabled else EffectSelection.Disabled
            )
        }
    }

    /**
     * Returns the first entry whose provider output, cast to FilterGraphProvider, has a
     * filterGraph equal to the argument's. With no match it returns noneEffect, which is absent
     * from the list when there are no effects, so nothing gets marked.
     */
    private fun findEffectByGraph(graphProvider: FilterGraphProvider?): Effect2 {
        val effect = allEffects.find { effect ->
            effect.provider?.provide()?.let { it as? FilterGraphProvider }?.filterGraph == graphProvider?.filterGraph
        }
        return effect ?: noneEffect
    }

    fun selectEffect(graphProvider: FilterGraphProvider?) {
        val effect = findEffectByGraph(graphProvider)
        _items.value = buildItems(allEffects, null, effect)
    }

    fun previewEffect(graphProvider: FilterGraphProvider?) {
        val effect = findEffectByGraph(graphProvider)
        _items.value = buildItems(allEffects, effect, null)
    }
}
