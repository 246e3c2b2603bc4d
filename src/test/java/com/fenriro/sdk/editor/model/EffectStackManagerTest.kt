/*
 * Checks that EffectStackManager keeps an ordered stack of visual effects. Every change, including
 * a span change made on the effect itself, is reported to the listener with the full list. An
 * effect can be removed by uuid or by the effect object.
 */
package com.fenriro.sdk.editor.model

import android.graphics.Bitmap
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.VisualEffect
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EffectStackManagerTest {

    @Test
    fun tracksAreAddedUpdatedOnceAndRemovedWithTheListenerTold() {
        val manager = EffectStackManager()
        val told = mutableListOf<List<UUID>>()
        // Each notification is kept as its list of uuids, so order and count can be compared
        // afterwards.
        manager.setListener { stacks: EffectStacks -> told += stacks.allEffects.map { it.uuid } }
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ALPHA_8)
        val mask = VisualEffect(EffectRegistry.createBitmapEffect(UUID.randomUUID(), bitmap, RenderParams()))
        val other = VisualEffect(EffectRegistry.createBitmapEffect(UUID.randomUUID(), bitmap, RenderParams()))

        manager.addTrack(mask)
        manager.addTrack(other)
        // A span changed in place is stored once and reported again.
        mask.setEnd(TimeBundle(0, 2_000), 2_000)
        assertEquals(true, manager.containsTrack(mask))
        assertEquals(listOf(other.uuid, mask.uuid), manager.getState().allEffects.map { it.uuid })

        manager.removeTrack(mask.uuid)
        manager.removeTrack(other)
        assertEquals(false, manager.hasTrack(mask.uuid))
        // Five notifications: add mask [mask], add other [mask, other], the span change [other,
        // mask], remove mask [other], remove other [].
        assertEquals(
            listOf(listOf(mask.uuid), listOf(mask.uuid, other.uuid), listOf(other.uuid, mask.uuid), listOf(other.uuid), emptyList()),
            told
        )
    }
}
