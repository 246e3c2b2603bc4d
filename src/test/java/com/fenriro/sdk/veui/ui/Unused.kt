/*
 * Builds a dynamic proxy for any interface T and answers each call by its declared return type
 * alone. Arguments and method names are ignored.
 */
package com.fenriro.sdk.veui.ui

import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.reflect.Proxy

/** A collaborator the test never looks at: each call answers an empty value. */
internal inline fun <reified T> unused(): T = Proxy.newProxyInstance(
    T::class.java.classLoader, arrayOf(T::class.java)
) { _, method, _ ->
    when {
        LiveData::class.java.isAssignableFrom(method.returnType) -> MutableLiveData<Any>()
        List::class.java.isAssignableFrom(method.returnType) -> emptyList<Any>()
        // A proxy that returns null for a primitive return type throws, so primitive boolean gets
        // false.
        method.returnType == Boolean::class.javaPrimitiveType -> false
        // Size gets a real portrait 1080x1920 value, so callers that read its dimensions get
        // numbers.
        method.returnType == Size::class.java -> Size(1080, 1920)
        else -> null
    }
} as T
