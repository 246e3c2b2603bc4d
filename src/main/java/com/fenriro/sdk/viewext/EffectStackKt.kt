/*
 * Searches and converts stacks of TimedEffect by UUID; searches return the first match in
 * iteration order, bottom to top for a Stack.
 */
package com.fenriro.sdk.viewext

import com.fenriro.sdk.core.effect.EffectInfo2
import com.fenriro.sdk.effects.timeline.TimedEffect
import java.util.Stack
import java.util.UUID

fun Stack<out TimedEffect<*>>.findByUuid(uuid: UUID): TimedEffect<*>? {
    return firstOrNull { it.uuid == uuid }
}

fun Stack<TimedEffect<*>>.extractModels(): Stack<EffectInfo2> {
    val models = Stack<EffectInfo2>()
    // Pushing in iteration order keeps each model at its effect's depth.
    forEach { models.push(it.drawable) }
    return models
}

fun List<EffectInfo2>.containsUuid(uuid: UUID) = firstOrNull { it.uuid == uuid } != null
