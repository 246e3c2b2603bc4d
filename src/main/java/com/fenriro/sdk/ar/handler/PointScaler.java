package com.fenriro.sdk.ar.handler;

import android.graphics.PointF;
import android.util.Size;

public final class PointScaler {

    /**
     * The same instance is returned and mutated, so any holder of the point sees the new
     * coordinates.
     */
    public static final PointF scalePoint(Size source, PointF point, Size container) {
        return scalePointInPlace(source, point, container);
    }

    // Maps the point from the source size's coordinates into the container's, modifying it in place.
    private static final PointF scalePointInPlace(Size source, PointF point, Size container) {
        PointF target = point;
        // Example: a 100x200 source and 300x400 container map (10,20) to (30,40). A zero source
        // side yields infinity or NaN, not an exception.
        target.set((point.x * container.getWidth()) / source.getWidth(), (point.y * container.getHeight()) / source.getHeight());
        return point;
    }
}
