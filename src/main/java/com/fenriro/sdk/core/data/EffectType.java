/*
 * Three scope values: EFFECT, TRACK and ALL.
 */
package com.fenriro.sdk.core.data;

public enum EffectType {

    EFFECT, TRACK, ALL

}
