package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effect.EffectInfo2 as Effect
import com.fenriro.sdk.effect.registry.EffectInfo2
import java.util.Comparator

/** Orders effects by the simple name of their class. */
class ClassNameComparator : Comparator<EffectInfo2<Effect>> {
    /**
     * String.compareTo is case-sensitive, so "Zoom" sorts before "blur".
     */
    override fun compare(o1: EffectInfo2<Effect>, o2: EffectInfo2<Effect>): Int =
        o1.javaClass.simpleName.compareTo(o2.javaClass.simpleName)
}
