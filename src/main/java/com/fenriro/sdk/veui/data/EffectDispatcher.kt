package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.DialogNavigator
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

internal class EffectDispatcher : ObjectEffectHandler {
    private var enabled: Boolean = false

    override fun isReady(): Boolean = enabled

    override fun apply(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList
    ) {
        // Sticker effects return without navigating; otherwise nothing happens if the fragment was
        // collected or its activity is not a DialogNavigator.
        if (effect is ObjectEffect.StickerEffect) return

        (from.get()?.activity as? DialogNavigator)?.navigateTo(effectType, effect)
    }
}
