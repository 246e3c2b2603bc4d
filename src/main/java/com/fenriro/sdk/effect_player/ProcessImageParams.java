/*
 * Carries three values for image processing: a flag that enables acne processing, a list of
 * PixelRect areas and a face-data JSON path. The fields are final and set once by the constructor.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.PixelRect;

import java.util.ArrayList;

@Keep

public final class ProcessImageParams {
    
    /*package*/ final boolean acneProcessing;
    
    /*package*/ final ArrayList<PixelRect> acneUserAreas;
    
    /*package*/ final String faceDataJsonPath;
    
    public ProcessImageParams(
            boolean acneProcessing,
            @NonNull ArrayList<PixelRect> acneUserAreas,
            @NonNull String faceDataJsonPath) {
        this.acneProcessing = acneProcessing;
        // The caller's list is stored as is, and getAcneUserAreas returns that same instance, so
        // later changes to the list show through this object and in toString.
        this.acneUserAreas = acneUserAreas;
        this.faceDataJsonPath = faceDataJsonPath;
    }

    public boolean getAcneProcessing() {
        return acneProcessing;
    }

    @NonNull
    public ArrayList<PixelRect> getAcneUserAreas() {
        return acneUserAreas;
    }

    @NonNull
    public String getFaceDataJsonPath() {
        return faceDataJsonPath;
    }

    @Override
    public String toString() {
        return "ProcessImageParams{" +
                "acneProcessing=" + acneProcessing + "," +
                "acneUserAreas=" + acneUserAreas + "," +
                "faceDataJsonPath=" + faceDataJsonPath +
        "}";
    }
}
