package com.fenriro.sdk.ve.flow

import androidx.activity.ComponentActivity

/**
 * Nothing is cached here. Each call repeats the lookup with the activity passed as both arguments.
 */
class ActivityScopeProvider(private val activity : ComponentActivity) : () -> x.b.b.a.a{
    override fun invoke(): x.b.b.a.a {
        return x.b.b.a.a.c.a(activity, activity)
    }
}
