package com.fenriro.sdk.editor.model;

import androidx.annotation.NonNull;

/**
 * Resolver that returns an id for a given object.
 */
public interface IdResolver {

    /**
     * Maps any non-null object to an int id.
     */
    int resolveId(@NonNull Object id);
}
