/*
 * Describes an effect: its URL, its render type, the recognizer features it needs, and whether it
 * uses audio, video, touches and background separation. All values are set by the constructor,
 * read through getters and listed by toString. EffectManager.CppProxy.getEffectInfo returns this
 * type from native code.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

import com.fenriro.sdk.recognizer.FeatureId;

import java.util.HashSet;

@Keep
public final class EffectInfo {
    final String url;

    final EffectRenderType renderType;

    /**
     * The field is final but the set is not. The same HashSet object is stored and returned by
     * getRecognizerFeatures, so changes made through either reference show in this instance and in
     * toString.
     */
    final HashSet<FeatureId> recognizerFeatures;

    final boolean usesAudio;

    final boolean usesVideo;

    final boolean usesTouches;

    final boolean usesBgSeparation;

    public EffectInfo(
            String url,
            EffectRenderType renderType,
            HashSet<FeatureId> recognizerFeatures,
            boolean usesAudio,
            boolean usesVideo,
            boolean usesTouches,
            boolean usesBgSeparation
    ) {
        this.url = url;
        this.renderType = renderType;
        this.recognizerFeatures = recognizerFeatures;
        this.usesAudio = usesAudio;
        this.usesVideo = usesVideo;
        this.usesTouches = usesTouches;
        this.usesBgSeparation = usesBgSeparation;
    }

    public String getUrl() {
        return url;
    }

    public EffectRenderType getRenderType() {
        return renderType;
    }

    public HashSet<FeatureId> getRecognizerFeatures() {
        return recognizerFeatures;
    }

    public boolean getUsesAudio() {
        return usesAudio;
    }

    public boolean getUsesVideo() {
        return usesVideo;
    }

    public boolean getUsesTouches() {
        return usesTouches;
    }

    public boolean getUsesBgSeparation() {
        return usesBgSeparation;
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "url=" + url +
                ",renderType=" + renderType +
                ",recognizerFeatures=" + recognizerFeatures +
                ",usesAudio=" + usesAudio +
                ",usesVideo=" + usesVideo +
                ",usesTouches=" + usesTouches +
                ",usesBgSeparation=" + usesBgSeparation +
                "}";
    }
}
