package com.fenriro.sdk.camera.effects

import com.fenriro.sdk.recognizer.FeatureId
import com.fenriro.sdk.recognizer.Recognizer
import java.util.HashSet

/**
 * Loads the recognizer features an effect needs. The recognizer is read at each call; with none
 * running, nothing is loaded.
 */
class EffectResourcesLoader(private val recognizer: () -> Recognizer?) {
    fun load(features: HashSet<FeatureId>) {
        recognizer()?.setFeatures(features)
    }
}
