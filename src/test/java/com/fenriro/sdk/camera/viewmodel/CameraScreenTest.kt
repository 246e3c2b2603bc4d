/*
 * Drives the camera fragment and its sheets under Robolectric, with a view model built from real
 * handlers where the tested path needs behaviour and from reflective stubs everywhere else. `stub`
 * builds an interface proxy that gives default return values. The `camera` proxy logs each method
 * name into `cameraCalls` before delegating, so tests can check whether recording reached the
 * camera. `startScreen` hands the view model and the widget factories to Koin before the activity
 * is built, and `tearDown` stops Koin so the next test can start it again.
 */
package com.fenriro.sdk.camera.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.R
import com.fenriro.sdk.ar.handler.CameraAREffectHandler
import com.fenriro.sdk.ar.handler.CameraConfig
import com.fenriro.sdk.ar.handler.CameraController
import com.fenriro.sdk.ar.handler.CameraFacingProvider
import com.fenriro.sdk.ar.handler.CameraModeSource
import com.fenriro.sdk.ar.handler.CameraPreferences
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.ar.handler.CheckableThumbsHolder
import com.fenriro.sdk.ar.handler.EffectListProvider
import com.fenriro.sdk.ar.handler.PipLayoutMode
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.camera.domain.CameraMuteMicConfig
import com.fenriro.sdk.camera.domain.HandsFreeDialogController
import com.fenriro.sdk.camera.domain.HandsFreeTimelineFormatter
import com.fenriro.sdk.camera.domain.TimerDurationFormatter
import com.fenriro.sdk.camera.effects.BackgroundSeparationManager
import com.fenriro.sdk.camera.effects.EffectResourcesLoader
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.Renderer
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.DefaultEffectHandler
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.AnimationCallback
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.effects.repository.EffectsRepository
import com.fenriro.sdk.gallery.TestDrafts
import com.fenriro.sdk.pip.settings.PipSettingsFragment
import com.fenriro.sdk.session.SessionType
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Method names in call order, duplicates kept. A fresh list exists for each test, since JUnit
     * builds a new instance per test method.
     */
    private val cameraCalls = mutableListOf<String>()

    /** Answers every call of an outside interface with an empty value of its return type. */
    private fun <T> stub(type: Class<T>, vararg answers: Pair<String, (Array<out Any?>) -> Any?>): T {
        // A name given twice keeps the later reply, because toMap keeps the last pair for a key.
        val byName = answers.toMap()
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val given = args ?: emptyArray()
            // The checks below run in order. The Object methods come first so a proxy can sit in
            // sets and maps and print its interface name. Named replies come next, and only then
            // the defaults chosen by return type.
            val rt = method.returnType
            when {
                method.name == "hashCode" && given.isEmpty() -> System.identityHashCode(proxy)
                method.name == "equals" && given.size == 1 -> proxy === given[0]
                method.name == "toString" && given.isEmpty() -> type.simpleName
                byName.containsKey(method.name) -> byName.getValue(method.name)(given)
                // Only the unboxed primitive types match here, so a method declared as Kotlin
                // Boolean, Int, Long or Float gets false, 0, 0L or 0f.
                rt == java.lang.Boolean.TYPE -> false
                rt == Integer.TYPE -> 0
                rt == java.lang.Long.TYPE -> 0L
                rt == java.lang.Float.TYPE -> 0f
                rt == List::class.java -> emptyList<Any>()
                // Each call returns a new empty MutableLiveData, so a value posted to one result
                // is never seen by a later call.
                LiveData::class.java.isAssignableFrom(rt) -> MutableLiveData<Any>()
                // An enum return gives its first declared constant. Any type not matched above,
                // including void, gets null.
                rt.isEnum -> rt.enumConstants!![0]
                else -> null
            }
        } as T
    }

    /**
     * The reified form lets callers write stub<CameraApi>() or let the expected parameter type
     * pick T.
     */
    private inline fun <reified T> stub(vararg answers: Pair<String, (Array<out Any?>) -> Any?>): T =
        stub(T::class.java, *answers)

    private fun answer(name: String, reply: (Array<out Any?>) -> Any?) = name to reply

    /**
     * Two proxies are layered here. The outer one records each call's name and then invokes the
     * same method on the inner stub, which answers getDeviceInfo with a stub Renderer and
     * everything else with defaults.
     */
    private val camera = stub<CameraApi>(answer("getDeviceInfo") { stub<Renderer>() }).let { inner ->
        Proxy.newProxyInstance(CameraApi::class.java.classLoader, arrayOf(CameraApi::class.java)) { _, method, args ->
            cameraCalls += method.name
            // A null args array (no-argument methods) becomes an empty one, so the spread call
            // works for every method.
            method.invoke(inner, *(args ?: emptyArray()))
        } as CameraApi
    }

    /**
     * The two hands-free modes the mode source offers, in this order. The sheet's picker therefore
     * shows the 3000 ms entry as its second child.
     */
    private val off = TimerEntry(0, R.drawable.ic_default)
    private val threeSeconds = TimerEntry(3_000, R.drawable.ic_default)

    /**
     * A new view model per call, sharing the `camera` proxy, so every camera call made through the
     * controller or effect handler shows in `cameraCalls`.
     */
    private fun viewModel(): CameraViewModel {
        val config = CameraConfig()
        // One empty provider is passed for both string-list slots of the effect handler.
        val noOrder = object : StringListProvider {
            override fun provide(): List<String> = emptyList()
        }
        val repository = object : EffectsRepository {
            override fun getEffects() = MutableLiveData<Result<List<ArEffect>>>()
            override suspend fun downloadEffect(effect: ArEffect): Result<ArEffect> = Result.Success(effect)
            override suspend fun fetchEffects(): Result<List<ArEffect>> = Result.Success(emptyList())
            override suspend fun clearCache() {}
        }
        // Accepts every effect and wraps the given info in the default handler.
        val allowAll = object : EffectFilter {
            override fun accepts(effect: ArEffect) = true
            override fun filterEffects(derivedFrom: ArEffectInfo) = DefaultEffectHandler(derivedFrom)
        }
        // Dispatchers.Unconfined starts the handler's coroutines on the calling thread, so their
        // first steps finish before the call returns.
        val effects = CameraAREffectHandler(app, camera, null, null, repository, Dispatchers.Unconfined, noOrder, noOrder, allowAll)
        // The directory exists before the view model runs, and the CameraStorage stub returns it
        // from getOutputDirectory.
        val output = File(app.filesDir, "camera").apply { mkdirs() }
        val preferences = CameraPreferences(app)
        return CameraViewModel(
            cameraConfig = config,
            captureEnabled = false,
            confirmationDialogProvider = stub(),
            trackDataValidator = TrackDataValidator(MediaDuration(false)),
            timerActionProvider = HandsFreeDialogController(),
            timerStateProvider = object : CameraModeSource {
                override fun getAvailableModes() = listOf(off, threeSeconds)
            },
            draftsPopUpManager = stub(),
            arEffectHandler = effects,
            cameraSessionHelper = stub<CameraStorage>(answer("getOutputDirectory") { output }),
            audioTrackHolder = stub(),
            audioPlayer = stub(),
            lastMediaResourceProvider = stub(),
            cameraHelper = CameraController(camera, config),
            imageToVideoMaker = ImageToVideoMaker(),
            mediaSizeResolver = stub(answer("getSizeForAspect") { Size(720, 1280) }),
            mediaResolutionProvider = stub(),
            slideshowVideoDurationProvider = stub(),
            hardwareClassProvider = stub(),
            musicTrackProvider = stub(),
            mediaContentProvider = stub(),
            musicPlaybackParams = MusicPlaybackParams(),
            checkableThumbsHolder = CheckableThumbsHolder(app, stub(), 10, Dispatchers.Main),
            cameraFacingManager = CameraFacingProvider(config, preferences),
            predefinedPictureInPictureVideo = Uri.EMPTY,
            videoValidator = FileChecker { FileStatus.VALID_FILE },
            context = app,
            pipLayoutProvider = EffectListProvider { _, _ -> listOf(PipLayoutMode.LeftRight(), PipLayoutMode.TopBottom()) },
            mediaLimit = 10,
            simpleMediaDataProvider = stub(),
            draftManager = TestDrafts(app),
            cameraPreference = preferences,
            muteMicConfig = CameraMuteMicConfig(),
            videoDurationExtractor = MediaDuration(),
            audioDurationExtractor = MediaDuration(false),
            aspectRatioProvider = stub(),
            effectResourcesLoader = EffectResourcesLoader { null },
            backgroundSeparationManager = BackgroundSeparationManager(effects, GlobalScope),
            sessionStorage = stub(),
            maxBackgroundVideoDuration = 60_000L
        )
    }

    // The countdown view ticks on a timer thread; this stand-in lets the test end the countdown.
    private var countdown: AnimationCallback? = null
    private var countdownEntry: TimerEntry? = null
    /**
     * The one TimerSource given to Koin. createView returns a plain View built from the passed
     * Context; setListener and setTimer store their arguments in the two fields above and return
     * null.
     */
    private val timerSource = stub<TimerSource>(
        answer("createView") { args -> View(args[0] as Context) },
        answer("setListener") { args -> countdown = args[0] as AnimationCallback?; null },
        answer("setTimer") { args -> countdownEntry = args[0] as TimerEntry; null }
    )

    /**
     * Koin must be started before the activity and fragments resolve their dependencies. A second
     * startKoin without stopKoin fails, which is why tearDown stops it after each test.
     */
    private fun startScreen(
        vm: CameraViewModel,
        recordButton: CameraStateListener = stub(answer("createView") { args -> View(args[0] as Context) })
    ): FragmentActivity {
        startKoin {
            modules(module {
                viewModel { vm }
                factory { stub<ImageLoader>() }
                // recordButton defaults to a stub whose createView returns a plain View.
                factory { recordButton }
                factory { timerSource }
                factory { stub<Ticker>() }
                single<DurationFormat>(named("handsFreeTimerDurationFormatter")) { TimerDurationFormatter(app) }
                single<DurationFormat>(named("handsFreeTimelineDurationFormatter")) { HandsFreeTimelineFormatter(app) }
            })
        }
        // setup() takes the activity through create, start and resume, so fragments added next get
        // a live host.
        return Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun handsFreeStopPositionAndCountdownStartTheRecordingThroughTheViewModel() {
        val vm = viewModel()
        val activity = startScreen(vm)
        val screen = CameraFragment.newInstance(null, null, SessionType.NEW_SESSION)
        // commitNow attaches the fragment at once, so requireView() below already has the overlay.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Past the click debounce of the sheet's buttons.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val overlay = screen.requireView().findViewById<CameraOverlayView>(R.id.cameraOverlayView)

        overlay.findViewCached<TitledImageView>(R.id.cameraOverlayTimerBtn).performClick()
        ShadowLooper.idleMainLooper()
        // The timer button shows the hands-free sheet in the fragment's child manager under this
        // tag. The !! fails the test if the sheet did not open.
        val sheet = screen.childFragmentManager.findFragmentByTag("HandsFreeDialog")!!.requireView()

        val timers = sheet.findViewById<ItemPickerView>(R.id.handsFreeTimerItemsParent)
        // Child 1 is the 3000 ms entry, per the mode order above. Calling the picker's callback
        // directly stands in for a tap.
        timers.changeCallback!!.onItemSelected(timers.getChildAt(1))
        assertEquals(threeSeconds, vm.getTimerState().value)

        // Switch the stop position on and drag it to the middle: 1 s min chunk .. 60 s max gives 30.5 s.
        sheet.findViewById<SwitchCompat>(R.id.handsFreeTimelineEnableSwitch).isChecked = true
        val timeline = sheet.findViewById<VideoDurationTimeline>(R.id.handsFreeTimeline)
        // A 1000 px width puts the x = 500 touch exactly at the timeline's midpoint.
        timeline.layout(0, 0, 1000, 100)
        timeline.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 500f, 10f, 0))
        timeline.onTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, 500f, 10f, 0))
        sheet.findViewById<AppCompatButton>(R.id.handsFreeRecordButton).performClick()
        ShadowLooper.idleMainLooper()

        // The record button set the stored 3 s entry on the countdown but has not reached the
        // camera yet.
        assertEquals(threeSeconds, countdownEntry)
        assertFalse(cameraCalls.contains("saveToFile"))

        // Ending the captured countdown by hand replaces waiting on the timer thread. Any
        // ValueAnimator instance serves as the argument.
        countdown!!.onAnimationEnd(android.animation.ValueAnimator())
        ShadowLooper.idleMainLooper()

        assertTrue(cameraCalls.contains("saveToFile"))
        // These two checks bracket the chosen stop position: 30 400 ms is not near the limit, but
        // 30 500 ms is.
        assertFalse(vm.isNearLimit(30_400))
        assertTrue(vm.isNearLimit(30_500))
    }

    @Test
    fun pipSettingsSwitchTheLayoutMode() {
        val vm = viewModel()
        val activity = startScreen(vm)
        val sheet = PipSettingsFragment.create()
        sheet.show(activity.supportFragmentManager, "PipSettings")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val layouts = sheet.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)
        // Zero specs are UNSPECIFIED. Laying the list out at 1000 by 1000 afterwards makes it
        // create its item views so getChildAt works.
        layouts.measure(0, 0)
        layouts.layout(0, 0, 1000, 1000)
        // Item 1 is TopBottom, the second mode the layout provider returns.
        layouts.getChildAt(1).findViewById<LinearLayout>(R.id.pipLayoutSettingParent).performClick()
        ShadowLooper.idleMainLooper()

        // single fails if no item or more than one item is checked, so this also proves the switch
        // cleared the previous choice.
        assertTrue(vm.getPipLayouts().value!!.single { it.checked }.data is PipLayoutMode.TopBottom)
    }
}
