/*
 * Carries an acne-processing flag and a list of pixel rectangles. The list is kept by reference
 * rather than copied, so the caller's later changes show through both the getter and toString.
 */
package com.fenriro.sdk.core.params;

import java.util.ArrayList;

public final class ProcessImageParams {
    final boolean acneProcessing;
    final ArrayList<PixelRectParams> acneUserAreas;

    public ProcessImageParams(boolean acneProcessing, ArrayList<PixelRectParams> acneUserAreas) {
        this.acneProcessing = acneProcessing;
        this.acneUserAreas = acneUserAreas;
    }

    public boolean getAcneProcessing() {
        return acneProcessing;
    }

    public ArrayList<PixelRectParams> getAcneUserAreas() {
        return acneUserAreas;
    }

    @Override
    public String toString() {

        return "ProcessImageParams{acneProcessing=" + acneProcessing + ",acneUserAreas=" + acneUserAreas + "}";
    }
}
