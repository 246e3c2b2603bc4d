/*
 * Robolectric tests of the music effect list. EffectListViewModel is built from two fake effect
 * infos and driven through selectEffect and previewEffect, and its items LiveData is read back
 * after each call. EffectListProvider's action list is compared with and without effect infos.
 */
package app.editor.timeline.music

import app.editor.timeline.state.EffectSelection
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.effect.registry.EffectInfo2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectListViewModelTest {

    /**
     * Graph has no equals override, so a fresh Graph("bass") can only pick the bass entry if the
     * view model compares something other than the instance.
     */
    private class Graph(private val graph: String) : FilterGraphProvider {
        override fun getFilterGraph(): String = graph
    }

    private class Info(private val graph: String) : EffectInfo2<FilterGraphProvider> {
        override val id = graph
        override val clazz = Graph::class.java
        override val nameRes = app.editor.R.string.action_effects
        override val iconRes = app.editor.R.drawable.bg_effect_placeholder
        override val colorRes = 0
        override fun provide(): FilterGraphProvider = Graph(graph)
    }

    @Test
    fun equalizerEffectIsSelectedOrPreviewedByItsGraph() {
        val list = EffectListViewModel(
            listOf(Info("echo"), Info("bass")),
            RuntimeEnvironment.getApplication(),
            app.editor.R.drawable.bg_effect_error
        )

        list.selectEffect(Graph("bass"))
        val selected = list.items.value!!
        // "None" leads the list; the applied effect is marked, nothing is checked.
        assertEquals(3, selected.size)
        // Index 0 is the "None" entry, followed by the infos in constructor order: echo, then
        // bass, which alone is Enabled.
        assertEquals(
            listOf(EffectSelection.Disabled, EffectSelection.Disabled, EffectSelection.Enabled),
            selected.map { it.selection }
        )
        assertEquals(listOf(false, false, false), selected.map { it.checkableEffect.isChecked })

        // Previewing an unknown graph checks the "none" entry and drops the selection.
        list.previewEffect(Graph("reverb"))
        val previewed = list.items.value!!
        assertEquals(listOf(true, false, false), previewed.map { it.checkableEffect.isChecked })
        // Compared as a set, so the check covers all three entries at once.
        assertEquals(setOf(EffectSelection.Disabled), previewed.map { it.selection }.toSet())
    }

    @Test
    fun musicActionsOfferEffectsOnlyWhenEqualizerEffectsExist() {
        val withEffects = EffectListProvider(listOf(Info("echo"))).provide()
        val without = EffectListProvider(emptyList()).provide()

        assertEquals(5, withEffects.size)
        // One info adds one action, giving 5 against 4, and the only action missing without infos
        // is the effects action.
        assertEquals(listOf(1, 1, 2, 2, 2), withEffects.map { it.layer })
        assertEquals(4, without.size)
        assertEquals(0, without.count { it.position == app.editor.R.string.action_effects })
    }
}
