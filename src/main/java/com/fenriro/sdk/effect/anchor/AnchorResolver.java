/*
 * Contract that turns an anchor position into a watermark effect placed there.
 */
package com.fenriro.sdk.effect.anchor;

public interface AnchorResolver {

    WatermarkEffect resolve(AnchorPosition corner);
}
