/*
 * Where picked media comes from: camera, gallery or slideshow.
 */
package com.fenriro.sdk.core.media;

public enum PickerSource {
    CAMERA,
    GALLERY,
    SLIDESHOW
}
