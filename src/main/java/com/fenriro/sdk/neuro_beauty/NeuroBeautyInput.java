/*
 * Carries one immutable set of cosmetic settings: resource paths, on/off flags and a lip color
 * held as three floats. NeuroBeauty.applyTextures takes this set together with a frame. An
 * instance is built once through the 13-argument constructor and afterwards is only read through
 * the getters or printed by toString. It has no setters, so changing a setting means building a
 * new instance.
 */
package com.fenriro.sdk.neuro_beauty;

import androidx.annotation.Keep;

@Keep
public final class NeuroBeautyInput {
    /** Path to LUT resource */
    final String lutPath;

    /** Flag for applying LUT only to skin */
    final boolean lutOnlySkin;

    /** Path to Tone resource */
    final String tonePath;

    /** Path to Blush resource */
    final String blushPath;

    /** Flag for blush auto-correction */
    final boolean blushAutoCorrection;

    /** Path to Eye resource */
    final String eyePath;

    /** Flag for applying eye modification for sclera */
    final boolean applyScleraMod;

    /** Flag for applying eye filtration */
    final boolean applyEyeFiltration;

    /** Path to Lashes resource */
    final String eyelashPath;

    /** Flag for applying lips painting */
    final boolean lipsPainting;

    /** Lips painting color (R) */
    final float lipsColorR;

    /** Lips painting color (G) */
    final float lipsColorG;

    /** Lips painting color (B) */
    final float lipsColorB;

    /**
     * Each argument is stored exactly as given, with no null, empty-string or range check. A null
     * path or a color channel such as 2.5f therefore reaches whatever reads the object unchanged.
     */
    public NeuroBeautyInput(
            String lutPath,
            boolean lutOnlySkin,
            String tonePath,
            String blushPath,
            boolean blushAutoCorrection,
            String eyePath,
            boolean applyScleraMod,
            boolean applyEyeFiltration,
            String eyelashPath,
            boolean lipsPainting,
            float lipsColorR,
            float lipsColorG,
            float lipsColorB)
    {
        // The assignments follow the parameter order. Since several neighbouring parameters share
        // a type, swapping two String or boolean arguments at a call site compiles without error.
        this.lutPath = lutPath;
        this.lutOnlySkin = lutOnlySkin;
        this.tonePath = tonePath;
        this.blushPath = blushPath;
        this.blushAutoCorrection = blushAutoCorrection;
        this.eyePath = eyePath;
        this.applyScleraMod = applyScleraMod;
        this.applyEyeFiltration = applyEyeFiltration;
        this.eyelashPath = eyelashPath;
        this.lipsPainting = lipsPainting;
        this.lipsColorR = lipsColorR;
        this.lipsColorG = lipsColorG;
        this.lipsColorB = lipsColorB;
    }

    /**
     * The accessors return stored values unchanged. The fields are package-private final, so code
     * in this package can also read them directly.
     */
    public boolean getApplyEyeFiltration() {
        return applyEyeFiltration;
    }

    public boolean getApplyScleraMod() {
        return applyScleraMod;
    }

    public boolean getBlushAutoCorrection() {
        return blushAutoCorrection;
    }

    public String getBlushPath() {
        return blushPath;
    }

    public String getEyePath() {
        return eyePath;
    }

    public String getEyelashPath() {
        return eyelashPath;
    }

    /**
     * The three lip channels are separate floats with no stated scale, and nothing here clamps
     * them. A color of 1, 0, 0 stays exactly that.
     */
    public float getLipsColorB() {
        return lipsColorB;
    }

    public float getLipsColorG() {
        return lipsColorG;
    }

    public float getLipsColorR() {
        return lipsColorR;
    }

    /**
     * This flag is stored independently of the color channels, so the channels keep their values
     * when it is false.
     */
    public boolean getLipsPainting() {
        return lipsPainting;
    }

    public boolean getLutOnlySkin() {
        return lutOnlySkin;
    }

    public String getLutPath() {
        return lutPath;
    }

    public String getTonePath() {
        return tonePath;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order. Concatenating a null String field prints the
        // text "null", so a missing path shows as "lutPath=null".
        return "NeuroBeautyInput{" +
                "lutPath=" + lutPath +
                "," + "lutOnlySkin=" + lutOnlySkin +
                "," + "tonePath=" + tonePath +
                "," + "blushPath=" + blushPath +
                "," + "blushAutoCorrection=" + blushAutoCorrection +
                "," + "eyePath=" + eyePath +
                "," + "applyScleraMod=" + applyScleraMod +
                "," + "applyEyeFiltration=" + applyEyeFiltration +
                "," + "eyelashPath=" + eyelashPath +
                "," + "lipsPainting=" + lipsPainting +
                "," + "lipsColorR=" + lipsColorR +
                "," + "lipsColorG=" + lipsColorG +
                "," + "lipsColorB=" + lipsColorB +
                "}";
    }
}
