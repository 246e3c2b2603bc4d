/*
 * Runs the drafts screen alone in a bare host activity with a hand-built Koin module. The module
 * binds TestDrafts as the repository, the real DraftsViewModel, an image loader, and an alert
 * presenter that records each alert and allows it at once. DraftsNavigator.handleResult places the
 * drafts fragment in the host. The test then opens one draft, which reaches the host through
 * Callback.onResult, and removes another through the options dialog and the alert. It checks the
 * list shown on screen and the drafts left in the repository.
 */
package com.fenriro.sdk.drafts

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.R
import com.fenriro.sdk.core.alertdialog.AlertDialogPresenter
import com.fenriro.sdk.core.data.Callback
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.media.AlertResources
import com.fenriro.sdk.core.media.DraftAlertType
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.drafts.ui.DraftOptionsFragment
import com.fenriro.sdk.drafts.ui.DraftsViewModel
import com.fenriro.sdk.gallery.DraftsNavigator
import com.fenriro.sdk.gallery.TestDrafts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DraftsScreenTest {

    /**
     * The host implements Callback so every draft the screen opens is recorded in opened.
     */
    class HostActivity : FragmentActivity(), Callback {
        val opened = mutableListOf<Draft>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that any view inflated afterwards uses it.
            setTheme(R.style.Theme_VideoEditor)
            super.onCreate(savedInstanceState)
            // The content view is one FrameLayout with the fragment container id, so a transaction
            // targeting that id has a place to attach.
            setContentView(FrameLayout(this).apply { id = R.id.videoCreationFragmentContainer })
        }

        override fun onResult(draftResult: Draft) {
            opened += draftResult
        }
    }

    /**
     * Every AlertResources handed to the presenter, in the order it was shown.
     */
    private val alerts = mutableListOf<AlertResources>()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() {
        // Twenty rounds of idling with 20 ms sleeps give about 400 ms. This lets work posted from
        // other threads reach the main looper and run.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun savedDraftsAreListedOpenedAndRemovedThroughTheRemoveAlert() {
        // Three drafts plus draft(4) give four. The last assertion shows their creation timestamps
        // as 1 to 4, one per draft number.
        val drafts = TestDrafts(RuntimeEnvironment.getApplication(), count = 3)
        drafts.save(drafts.draft(4))
        startKoin {
            modules(module {
                single<DraftRepository> { drafts }
                viewModel { DraftsViewModel(get()) }
                // A dynamic proxy whose every method returns null, so no image is loaded for the
                // thumbnails.
                factory { Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageLoader::class.java)) { _, _, _ -> null } as ImageLoader }
                single<AlertDialogPresenter> {
                    object : AlertDialogPresenter {
                        override fun show(fragmentManager: FragmentManager, resources: AlertResources, canceledOnTouchOutside: Boolean,
                                          onAllow: () -> Unit, onDismiss: () -> Unit, onCancel: () -> Unit) {
                            alerts += resources
                            // Allowing at once runs the removal without showing any dialog.
                            onAllow()
                        }
                    }
                }
            })
        }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        DraftsNavigator().handleResult(WeakReference(activity), Intent()) {}
        idle()

        val screen = activity.supportFragmentManager.findFragmentByTag("DraftsFragment")!!
        val list = screen.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        // The current draft (1) is not listed; the others come newest first.
        fun names() = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.draftNameText).text.toString()
        }
        // Draft 1 is the current one and is left out, so three names remain, newest first.
        assertEquals(listOf("Draft 4", "Draft 3", "Draft 2"), names())

        // Position 1 is Draft 3, so the host must receive draft(3).
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.draftItemThumbnailImage).let { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); it.performClick() }
        idle()
        assertEquals(listOf(drafts.draft(3)), activity.opened)

        // Position 0 is Draft 4, the one to remove.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.draftOptionsButton).let { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); it.performClick() }
        idle()
        val options = screen.childFragmentManager.findFragmentByTag("DraftsOptionDialog") as DraftOptionsFragment
        options.requireView().findViewById<TextView>(R.id.draftOptionsRemoveButton).let { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); it.performClick() }
        idle()

        // Exactly one alert is expected, and it is of the REMOVE type.
        assertEquals(listOf<AlertResources>(DraftAlertType.REMOVE), alerts)
        assertEquals(listOf("Draft 3", "Draft 2"), names())
        // Only Draft 4 is gone. The current draft stays, and opening Draft 3 did not remove it
        // from the repository.
        assertEquals(listOf(1L, 2L, 3L), drafts.all.value.map { it.creationTimestampMs })
    }
}
