/*
 * Produces a view-model owner backed by the given activity, which is passed as both the store
 * owner and the saved-state owner.
 */
package com.fenriro.sdk.ve.flow

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

class ActivityScopeProvider(private val activity : ComponentActivity) : () -> ViewModelOwner{
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(activity, activity)
    }
}
