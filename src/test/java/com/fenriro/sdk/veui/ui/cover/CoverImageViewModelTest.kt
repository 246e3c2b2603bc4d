/*
 * Drives CoverImageViewModel with proxied collaborators. It checks that a picked time makes the
 * player render that frame, and that the captured bitmap is saved as the cover. The player proxy
 * logs every call with its arguments and keeps the listener passed to setListener; its prepare
 * reports a 4x4 frame through that listener straight away. Storage answers saveBitmap with a fixed
 * uri, which must then appear both as the success result and as the photo uri.
 */
package com.fenriro.sdk.veui.ui.cover

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.media.ViewAnimator
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.model.EditorResult
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.export.ExportTaskParams
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CoverImageViewModelTest {

    /**
     * Passes the method name and the arguments to the lambda. A reflective proxy gets null
     * arguments for calls that take none, so that case becomes an empty array.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<out Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    @Test
    fun frameAtPickedTimeBecomesTheCover() {
        val context = RuntimeEnvironment.getApplication()
        val saved = Uri.parse("file:///session/cover.png")
        // The player: seeks, and on prepare captures the frame it shows.
        val calls = mutableListOf<String>()
        var listener: VideoPlayer.PlayerListener? = null
        val player = proxy<VideoPlayer> { name, args ->
            calls += name + args.joinToString(",", "(", ")")
            when (name) {
                "isSizeSupported" -> true
                "setListener" -> listener = args[0] as VideoPlayer.PlayerListener
                "prepare" -> listener!!.onFrameCaptured(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                "isPlaying" -> false
                else -> null
            }
        }
        val storage = proxy<EditorStorage> { name, _ -> if (name == "saveBitmap") saved else null }
        // The export state gives a 360x640 cover frame size and an aspect of 0.5625, which equals
        // 360/640.
        val state = EditorStateHolder().apply {
            setState(
                ExportTaskParams(
                    VideoRangeList(emptyList()), EffectStacks(), emptyList(), 1f,
                    coverFrameSize = Size(360, 640), aspect = AspectRatio(0.5625)
                )
            )
        }
        val viewModel = CoverImageViewModel(
            context, storage, state, proxy<FileChecker> { _, _ -> null }, player,
            proxy<ViewAnimator> { _, _ -> null }, ThumbCollectorCache(context)
        )

        // The calls follow the order a screen uses: bind the player to a surface, seek to 1.5 s,
        // then confirm.
        viewModel.initPlayer(proxy<SurfaceHolder> { _, _ -> null })
        viewModel.seek(1500L)
        viewModel.confirmPhoto()
        // Idling the main looper delivers the results posted there before the LiveData values are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // Only setRenderMode and prepare calls are kept, which pins that the 1 500 ms render
        // position is set before prepare captures the frame.
        assertEquals(listOf("setRenderMode(1500)", "prepare()"), calls.filter { it.startsWith("setRenderMode") || it.startsWith("prepare") })
        // consume() on the state's value gives the Success that carries the saved uri.
        assertEquals(EditorResult.Success(saved), viewModel.getState().value!!.consume())
        assertEquals(saved, viewModel.getPhotoUri().value)
    }
}
