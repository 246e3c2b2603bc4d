/*
 * Keeps every base no-op, so each phase yields no commands.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.effect.ArEffectInfo

class DefaultEffectHandler(override val effectInfo: ArEffectInfo) : EffectHandler()
