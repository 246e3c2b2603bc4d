/*
 * Orders items by preferred ids and intersects long ranges.
 */
package com.fenriro.sdk.core.extensions

fun <T> Iterable<T>.sortedByOrder(
    order: List<String>,
    selector: (T) -> String
): List<T> {
    if (order.isEmpty()) {
        return this.sortedBy(selector)
    }

    val next = mutableListOf<T>()
    for (itemId in order) {
        this.firstOrNull { selector(it) == itemId }
            ?.let { next += it }
    }
    next += this.sortedBy(selector)

    val used = hashSetOf<String>()
    // Ordered matches come first, then everything sorted; keeping the first item per id drops
    // repeats, so order [b] over a,b,c gives b,a,c.
    return next.filter { used.add(selector(it)) }
}

infix fun LongRange.intersect(other: LongRange): LongRange? {
    return if (this.last >= other.first && this.first <= other.last) {
        LongRange(this.first.coerceAtLeast(other.first), this.last.coerceAtMost(other.last))
    } else {
        null
    }
}
