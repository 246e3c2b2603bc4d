package com.fenriro.sdk.core.cache;

import java.util.LinkedList;

/**
 * Keeps at most capacity elements by dropping the oldest when add(E) overflows.
 */
public final class BoundedList<E> extends LinkedList<E> {

    private final int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
        // Zero or negative capacity throws, after the field has already been set.
        if (!(capacity > 0)) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    /**
     * Adds the specified element to the end of this list and drops the first one when the capacity is exceeded.
     */
    @Override
    public boolean add(E element) {
        super.add(element);
        // With capacity 3, adding a fourth element removes the first, so size stays 3.
        if (size() > capacity) {
            removeFirst();
        }

        // Returns true even when an element was evicted.
        return true;
    }

    public int superSize() {
        return super.size();
    }

    public Object removeAtIndex(int index) {
        return super.remove(index);
    }

    @Override
    public final E remove(int index) {
        return (E) removeAtIndex(index);
    }

    @Override
    public final int size() {
        return superSize();
    }
}
