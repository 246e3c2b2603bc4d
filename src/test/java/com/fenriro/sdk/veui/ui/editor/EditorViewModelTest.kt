package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.editor.model.EditorEffects
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.token.storage.license.LicenseJsonSerializer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.stickers.ApiKeyProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class EditorViewModelTest {

    private companion object {
        const val LICENSE =
            """{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"supportsAudioBrowser":true}}"""
    }

    @get:Rule
    val folder = TemporaryFolder()

    /** Collaborators the session and undo path never calls: each call answers an empty value. */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, method, _ ->
        when {
            LiveData::class.java.isAssignableFrom(method.returnType) -> MutableLiveData<Any>()
            List::class.java.isAssignableFrom(method.returnType) -> emptyList<Any>()
            method.returnType == Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as T

    private fun sticker(uuid: ParcelUuid, title: String) = VisualEffectParams.StickerEffectParams(
        uuid, ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
        1000L, 2000L, 0, 1L, Uri.parse("file:///gif/$title.gif"), title, false, ""
    )

    @Test
    fun savedEffectReachesTheSessionFileAndUndoTakesItBack() {
        val context = RuntimeEnvironment.getApplication()
        val sessionFile = folder.newFile("session.txt")
        val editorConfig = EditorConfig()
        val viewModel = EditorViewModel(
            context,
            EditorAREffectHandler(context, 0, null, unused(), unused(), unused(), unused()),
            unused(),
            unused(),
            unused(),
            editorConfig,
            EditorEffects(),
            ApiKeyProvider(editorConfig, LicenseJsonSerializer.deserialize(LICENSE)!!),
            unused(),
            unused(),
            unused(),
            unused(),
            unused(),
            unused(),
            EditorStateHolder(),
            unused(),
            unused(),
            unused(),
            SaveMode.values().first(),
            ScaleMode.values().first(),
            EffectsViewModel(object : CacheDirectoryProvider {
                override fun getCacheDirectory() = sessionFile
            }),
            unused(),
            ThumbCollectorCache(context)
        )
        val cat = ParcelUuid(UUID.randomUUID())
        val dog = ParcelUuid(UUID.randomUUID())

        viewModel.saveEffect(sticker(cat, "cat"))
        viewModel.saveEffect(sticker(dog, "dog"))
        viewModel.saveEffect(sticker(cat, "fox"))
        val stored = { SessionJsonSerializer.loadEditorEffects(sessionFile).objectEffects
            .map { (it as VisualEffectParams.StickerEffectParams).title } }
        assertEquals(listOf("fox", "dog"), stored())

        viewModel.restoreLastAction()
        assertEquals(listOf("cat", "dog"), stored())

        viewModel.removeEffect(viewModel.findEffect(dog)!!)
        viewModel.restoreLastAction()
        viewModel.restoreLastAction()
        viewModel.restoreLastAction()
        assertEquals(emptyList<String>(), stored())
        assertFalse(viewModel.hasActiveHistory())
    }
}
