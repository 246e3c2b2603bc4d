/*
 * Three media modes: EDITOR, CAMERA and TRIMMER.
 */
package com.fenriro.sdk.core.data;

public enum MediaMode {

    EDITOR, CAMERA, TRIMMER;

}
