package com.fenriro.sdk.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.R
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import org.junit.Assert.assertTrue
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The program's start for the gallery, drafts and audio browser tests: the SDK started as the
 * host starts it, a test licence, the start example's device, and VideoCreationActivity opened at
 * an entry point.
 */
internal object FlowStart {

    fun start(): Koin {
        TestLicense.place()
        val app = RuntimeEnvironment.getApplication()
        prepareDevice()
        return VideoEditorSdk.start(app)
    }

    /** The device as the start example sets it up, as a phone has it. */
    fun prepareDevice() = StartExample.prepareDevice()

    fun open(entryPoint: FlowScreen, vararg videos: Uri): VideoCreationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCreationActivity::class.java)
            .putExtra("EXTRA_ENTRY_POINT", entryPoint)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", videos)
        return Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().also { opened += it }.get()
    }

    private val opened = mutableListOf<ActivityController<VideoCreationActivity>>()

    /** Closes the activity as the system does when the user leaves it. */
    fun close(activity: VideoCreationActivity) {
        opened.first { it.get() === activity }.also { opened -= it }.pause().stop().destroy()
    }

    /** Runs the main looper until [found] gives a value; background work goes on meanwhile. */
    fun <T> waitFor(what: String, found: () -> T?): T {
        repeat(750) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no $what")
    }

    /** Runs the main looper until [condition] holds, for about 5 s at most; background work goes on meanwhile. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        var waits = 0
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition() && waits++ < 250) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what, condition())
    }

    /** The SDK started anew as the host starts it, DRAFTS opened and its first draft tapped: the draft's editor (or [top], the screen over it). */
    fun reopenFirstDraft(top: String = "EditorFragment"): VideoCreationActivity {
        stopKoin()
        VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        val restored = open(FlowScreen.DRAFTS)
        val drafts = restored.fragment("DraftsFragment").requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        waitFor("draft") { drafts.findViewHolderForAdapterPosition(0) }.itemView
            .findViewById<View>(R.id.draftItemThumbnailImage).shown().performClick()
        waitFor("restored $top") { restored.getTopFragment()?.takeIf { it.tag == top } }
        return restored
    }

    /** The names of the back stack's entries, bottom first. */
    fun VideoCreationActivity.backStack() = (0 until supportFragmentManager.backStackEntryCount).map { supportFragmentManager.getBackStackEntryAt(it).name }

    /** The system Back, pressed and let go as a key through the window. */
    fun Activity.systemBack() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
        window.decorView.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
    }

    /** A control as the user meets it before pressing it: shown, with a width and a height, and its word if it is a text. */
    fun VideoCreationActivity.fragment(tag: String): Fragment =
        waitFor(tag) { supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed } }
}
