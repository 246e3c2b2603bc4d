/*
 * Callback that receives the name of an effect when it is activated.
 */
package com.fenriro.sdk.core;

public interface EffectActivationListener {
    void onEffectActivated(String effectName);
}
