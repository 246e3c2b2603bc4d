package com.fenriro.sdk.effect.registry

import com.fenriro.sdk.core.effect.Provider

/**
 * Interface provides access to the main effect info.
 *
 */
interface EffectInfo2<T> : Provider<T> {

    /**
     * @return Effect ID
     */
    val id: String

    /**
     * @return Class of Effect Instance
     */
    val clazz: Class<out T>

    /**
     * @return Effect name resource ID
     */
    val nameRes: Int

    /**
     * @return Effect icon resource ID
     */
    val iconRes: Int

    /**
     * @return Effect color resource ID
     */
    val colorRes: Int
}
