package com.fenriro.sdk.effects.timeline

import android.os.Parcel
import android.os.Parcelable
import java.util.Stack
import java.util.UUID

class EffectStacks(
    private val visualStack: Stack<VisualEffect> = Stack(),
    private val speedStack: Stack<SpeedEffect> = Stack()
): Parcelable {

    /**
     * Keeps stack order; the new stacks hold the same effect objects, not copies.
     */
    fun filter(predicate: (TimedEffect<*>) -> Boolean): EffectStacks {
        val vStack = Stack<VisualEffect>()
            .also { newStack ->
                visualStack.forEach { entry ->
                    if (predicate(entry)) {
                        newStack.add(entry)
                    }
                }
            }
        val sStack = Stack<SpeedEffect>()
            .also { newStack ->
                speedStack.forEach { entry ->
                    if (predicate(entry)) {
                        newStack.add(entry)
                    }
                }
            }
        return EffectStacks(vStack, sStack)
    }

    /**
     * Returns the live stack, so changes to it alter this object.
     */
    fun getSpeedStack(): Stack<SpeedEffect> {
        return speedStack
    }

    fun getVisualStack() = visualStack

    /**
     * Visual effects are searched first, and the first match in insertion order wins.
     */
    fun findByUuid(uuid: UUID): TimedEffect<*>? {
        val visualMatchedElement = visualStack.firstOrNull { it.uuid == uuid }
        return visualMatchedElement ?: speedStack.firstOrNull { it.uuid == uuid }
    }

    /**
     * Removes the effects sharing the uuid of the first visual effect of type 0.
     * Returns true if any effect was removed.
     */
    fun containsDefaultTypeEffect(): Boolean {
        // Only the first type-0 effect's uuid is used; type-0 effects with other uuids stay.
        return visualStack.firstOrNull { it.drawable.type == 0 }?.uuid?.let {
            containsUuid(it)
        } ?: false
    }

    /**
     * Find all visual effects with given type.
     */
    fun getEffectsOfType(type: Int): List<VisualEffect> {
        // Returns getValue() copies, so changing their spans leaves the stack untouched.
        return visualStack.filter { it.drawable.type == type }.map { it.getValue() }
    }

    /**
     * Replace all visual effects with given type.
     */
    fun replaceEffectsOfType(type: Int, effects: List<VisualEffect>) {
        visualStack.removeAll { it.drawable.type == type }
        // Replacements go on top of the stack, not into the removed effects' positions.
        visualStack.addAll(effects)
    }

    /**
     * Returns a list of the effects of the Visual and Speed stacks. Calculated on each access of the property.
     */
    val allEffects: List<TimedEffect<*>>
        get() = (visualStack + speedStack).toList()

    /**
     * Copy object with all stacks
     */
    fun copy(): EffectStacks {
        val vStack = visualStack.toList()
        val sStack = speedStack.toList()
        // Shallow copy: the same effect objects are pushed in their original order.
        return EffectStacks()
            .also { newStacks ->
                vStack.forEach {
                    newStacks.visualStack.push(it)
                }
                sStack.forEach {
                    newStacks.speedStack.push(it)
                }
            }
    }

    /**
     * Create a new effects object with copies of the current stacks, without effects of the given type.
     */
    fun withoutType(type: Int): EffectStacks {
        // Copies the stacks first so that removal does not touch this object.
        val vStack = Stack<VisualEffect>().apply { addAll(visualStack) }
        val sStack = Stack<SpeedEffect>().apply { addAll(speedStack) }
        return EffectStacks(vStack, sStack).also { copy ->
            copy.visualStack.removeAll { it.drawable.type == type }
            copy.speedStack.removeAll { it.drawable.type == type }
        }
    }

    /**
     * Removes every effect with the given uuid. Returns true if any effect was removed.
     */
    fun containsUuid(uuid: UUID): Boolean {
        return visualStack.removeAll { it.uuid == uuid } or speedStack.removeAll { it.uuid == uuid }
    }

    fun clear() {
        visualStack.clear()
        speedStack.clear()
    }

    override fun toString(): String {
        return "Effects(visualStack=${visualStack}, speedStack=${speedStack})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel.
        parcel.writeSerializable(visualStack)
        parcel.writeSerializable(speedStack)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<EffectStacks> {
        override fun createFromParcel(parcel: Parcel): EffectStacks {
            return EffectStacks(
                visualStack = parcel.readSerializable() as Stack<VisualEffect>,
                speedStack = parcel.readSerializable() as Stack<SpeedEffect>
            )
        }

        override fun newArray(size: Int): Array<EffectStacks?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectStacks) return false

        // The effect classes shown do not override equals, so elements compare by reference, in
        // order.
        if (visualStack != other.visualStack) return false
        if (speedStack != other.speedStack) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same two stacks as equals.
        return 31 * visualStack.hashCode() + speedStack.hashCode()
    }
}
