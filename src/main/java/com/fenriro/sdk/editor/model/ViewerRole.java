/*
 * Two roles a viewer can hold: author or watcher.
 */
package com.fenriro.sdk.editor.model;

public enum ViewerRole {
    AUTHOR,
    WATCHER
}
