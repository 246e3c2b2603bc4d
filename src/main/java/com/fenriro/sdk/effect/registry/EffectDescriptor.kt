/*
 * Pairs an effect class with its resource identifier string; equals and hashCode both use the
 * class and the identifier, so separately built descriptors with the same pair are equal and hash
 * alike.
 */
package com.fenriro.sdk.effect.registry

class EffectDescriptor<T : Any>(
    val clazz: Class<T>,
    val resourceIdentifier: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectDescriptor<*>) return false

        if (clazz != other.clazz) return false
        if (resourceIdentifier != other.resourceIdentifier) return false

        return true
    }

    override fun hashCode(): Int {
        return 31 * clazz.hashCode() + resourceIdentifier.hashCode()
    }

    override fun toString(): String {
        return "VideoEffect(clazz=$clazz, resourceIdentifier=$resourceIdentifier)"
    }
}
