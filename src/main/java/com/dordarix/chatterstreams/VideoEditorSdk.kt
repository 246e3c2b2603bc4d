package com.dordarix.chatterstreams

import android.content.Context
import android.util.Log
import com.dordarix.chatterstreams.di.DependencyModule as HostDependencyModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserModules
import com.fenriro.sdk.di.ArDataModuleHolder
import com.fenriro.sdk.di2.ExportModule
import com.fenriro.sdk.di4.DependencyModule
import com.fenriro.sdk.di3.SdkModule
import com.fenriro.sdk.effectplayer.EffectPlayerModule
import com.fenriro.sdk.injection.AppModuleHolder
import com.fenriro.sdk.player.di.PlayerModule
import com.fenriro.sdk.token.di.TokenModuleHolder
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.ve.flow.di.EditorModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.error.InstanceCreationException
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Starts the SDK for the host: Koin once, with the application context and every module of the
 * SDK, the host's module last so that its override = true bindings win. The license is then read
 * from the token that the "fenriroToken" source gives.
 */
internal object VideoEditorSdk {

    private const val TAG = "VideoEditorSdk"

    fun start(context: Context): Koin = synchronized(this) {
        GlobalContext.getOrNull() ?: startSdkKoin(context.applicationContext)
    }

    private fun startSdkKoin(appContext: Context): Koin {
        try {
            startKoin {
                androidContext(appContext)
                modules(sdkModules())
            }
        } catch (e: InstanceCreationException) {
            // Koin is registered before the singles marked createdAtStart are made. Those that read
            // the license fail while none is read yet; they are made on first use instead.
            Log.w(TAG, "Not created at start: ${e.message}")
        }
        return GlobalContext.get()
    }

    private fun sdkModules(): List<Module> = listOf(
        SdkModule().module,
        ExportModule().module,
        ArDataModuleHolder().module,
        // Before the gallery's module: its drafts and media navigators replace the defaults here.
        DependencyModule().module,
        AppModuleHolder().module,
        TokenModuleHolder().getModule(),
        EditorModule().module,
        // After SdkModule and the flow's EditorModule: its RenderTargetProvider and Initializable
        // (the effect engine when the licence allows Face AR) replace their defaults.
        EffectPlayerModule().getModule(),
        AudioBrowserModules().module,
        PlayerModule().module,
        // The host's module last: its bindings replace the SDK's defaults.
        HostDependencyModule().dependencyModule
    )

    /**
     * Asks the "fenriroToken" source and hands its token to the license manager. A source that
     * can't give a token leaves the license unread.
     */
    suspend fun readLicense(koin: Koin) {
        val token = try {
            koin.get<String>(named("fenriroToken"))
        } catch (e: Exception) {
            Log.w(TAG, "No token: $e")
            return
        }
        EditorLicenseManager.updateToken(token)
    }
}
