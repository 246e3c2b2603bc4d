/*
 * Opens the drafts screen as a fragment inside the host activity. createResult wraps the caller's
 * extras in a bare Intent as a RequestUi result, and handleResult later shows a new DraftsFragment
 * in the video creation container and pushes it on the back stack.
 */
package com.fenriro.sdk.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.resources3.AnimationResources
import com.fenriro.sdk.resources3.ViewIds
import com.fenriro.sdk.drafts.ui.DraftsFragment
import java.lang.ref.WeakReference

internal class DraftsNavigator : ScreenComponent<Draft, FragmentActivity> {

    override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<Draft> {
        return ScreenComponent.ComponentResult.RequestUi(
                intent = Intent().apply {
                    putExtras(extras)
                })
    }

    override fun attachView(hostComponent: WeakReference<FragmentActivity>) {

    }

    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>, intent: Intent,
        block: (Draft) -> Unit
    ) {
        // The host is held weakly, so if the activity has already been collected nothing happens.
        hostComponent.get()?.run {
            val fragmentManager = supportFragmentManager
            val fragmentTag = "DraftsFragment"
            // The tag lookup stops repeated calls from stacking duplicate drafts screens; while
            // one is present, a second call does nothing.
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                val transaction = fragmentManager.beginTransaction()
                // The enter and pop-enter transitions slide in, and the exit slots are 0, so those
                // transitions get no custom animation.
                transaction.setCustomAnimations(
                    AnimationResources.anim_slide_in_right, 0,
                    AnimationResources.anim_slide_in_left, 0
                )
                transaction.replace(ViewIds.videoCreationFragmentContainer, DraftsFragment.newInstance(), fragmentTag)
                transaction.addToBackStack(fragmentTag)
                transaction.commit()
            }
        }
    }
}
