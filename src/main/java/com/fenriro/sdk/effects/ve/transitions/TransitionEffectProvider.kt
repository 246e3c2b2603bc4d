/*
 * Provider of transition effects exposing their class plus thumbnail, icon and title resource ids.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effect.Provider

interface TransitionEffectProvider<T> : Provider<T> {
    val clazz: Class<out T>
    val thumbRes: Int
    val iconRes: Int
    val titleRes: Int
}
