/*
 * Holds three analytics settings: a frame count, a delay for recording with a face, and an output
 * path. They are set once in the constructor, read through getters and printed by toString. @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

@Keep
public final class AnalyticsConfig {
    final int framesCount;

    final int delayForRecordWithFace;

    /**
     * Stored as given. Null is not rejected and prints as "null" in toString.
     */
    final String outputPath;

    public AnalyticsConfig(
            int framesCount,
            int delayForRecordWithFace,
            String outputPath
    ) {
        this.framesCount = framesCount;
        this.delayForRecordWithFace = delayForRecordWithFace;
        this.outputPath = outputPath;
    }

    public int getFramesCount() {
        return framesCount;
    }

    public int getDelayForRecordWithFace() {
        return delayForRecordWithFace;
    }

    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public String toString() {
        return "AnalyticsConfig{" +
                "framesCount=" + framesCount +
                ",delayForRecordWithFace=" + delayForRecordWithFace +
                ",outputPath=" + outputPath +
                "}";
    }
}
