/*
 * Opens the object effect editor from a fragment. It asks the host activity, acting as a
 * DialogNavigator, to show an ObjectEffectEditorFragment for the given effect type, existing
 * effect and video ranges.
 */
package com.fenriro.sdk.ve.flow.objecteffect

import androidx.fragment.app.Fragment
import app.timeline.objecteditor.ObjectEffectEditorFragment
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.veui.data.ObjectEffectHandler
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.DialogNavigator
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class ObjectEffectEditorLauncher : ObjectEffectHandler {

    override fun apply(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList
    ) {
        // Nothing is shown if the fragment is gone or its activity is not a DialogNavigator.
        from.get()?.activity.let { it as? DialogNavigator }?.apply {
            // The effect is passed through as given, including null. The string is the tag the
            // dialog is shown under.
            showDialog(
                ObjectEffectEditorFragment.newInstance(videoRanges, effect, effectType),
                "ObjectEffectEditorFragment"
            )
        }
    }

    /**
     * Always reports ready, so apply needs no setup first.
     */
    override fun isReady(): Boolean {
        return true
    }
}
