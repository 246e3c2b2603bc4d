/*
 * Exposes the video editor to React Native by supplying one VideoEditorModule bound to the given
 * context. It registers no view managers. Each call builds a new list.
 */
package com.dordarix.chatterstreams

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.ArrayList

class VideoEditorPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(VideoEditorModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // Returning an empty list means this package adds no native views to the JavaScript side.
        return ArrayList()
    }
}
