/*
 * Two-state choice between an extended mode and no extension.
 */
package com.fenriro.sdk.editor.model;

public enum ExtensionMode {

    EXTENDED,

    NONE
}
