/*
 * Checks how CameraAREffectHandler turns the effects repository's LiveData into a list of
 * checkable masks, and how toggling moves the check between them. The fake repository exposes a
 * LiveData that the test fills by hand. Once prepareData has run, the handler observes that
 * LiveData, filters the effects and publishes the masks on effectsLiveData. Unconfined dispatching
 * runs the work inside the calls themselves, so each result can be asserted on the next line.
 */
package com.fenriro.sdk.ar.handler

import androidx.lifecycle.MutableLiveData
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.DefaultEffectHandler
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.effects.repository.EffectsRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraAREffectHandlerTest {

    private val source = MutableLiveData<Result<List<ArEffect>>>()
    private val repository = object : EffectsRepository {
        override fun getEffects() = source
        // Only getEffects feeds the list here; the other repository calls answer with fixed
        // results.
        override suspend fun downloadEffect(effect: ArEffect): Result<ArEffect> = Result.Success(effect)
        override suspend fun fetchEffects(): Result<List<ArEffect>> = Result.Success(emptyList())
        override suspend fun clearCache() {}
    }
    private val noOrder = object : StringListProvider {
        override fun provide(): List<String> = emptyList()
    }
    /**
     * Accepts every effect, so whatever drops out of the list is decided by the handler itself.
     */
    private val allowAll = object : EffectFilter {
        override fun accepts(effect: ArEffect) = true
        override fun filterEffects(derivedFrom: ArEffectInfo) = DefaultEffectHandler(derivedFrom)
    }

    // The list and selection paths under test never reach the camera.
    private val camera = Proxy.newProxyInstance(
        CameraApi::class.java.classLoader, arrayOf(CameraApi::class.java)
    ) { _, _, _ -> null } as CameraApi

    /**
     * No licence is placed in this test.
     */
    private val handler = CameraAREffectHandler(
        RuntimeEnvironment.getApplication(), camera, null, null, repository,
        Dispatchers.Unconfined, noOrder, noOrder, allowAll
    )

    @Test
    fun masksSkipLutsAndUnlicensedBackgroundAndToggleOnAndOff() = runBlocking {
        handler.prepareData(this)
        source.value = Result.Success(listOf(
            ArEffect(name = "Beard", uri = "/e/Beard"),
            ArEffect(name = "warm", uri = "/l/warm.png", typeId = 1000),
            ArEffect(name = "Background", uri = "/e/Background")
        ))

        val masks = handler.effectsLiveData.value!!
        // Worked case: of three effects, the one with typeId 1000 and "Background" are left out,
        // and an entry with an empty name leads the list.
        assertEquals(listOf("", "Beard"), masks.map { it.arEffect.name })
        // The empty entry stands for no mask and starts checked.
        assertEquals(listOf(true, false), masks.map { it.isChecked })

        // Checking Beard unchecks the empty entry, since only one mask is checked at a time.
        handler.toggleCheckableEffect(masks[1])
        assertEquals(listOf(false, true), handler.effectsLiveData.value!!.map { it.isChecked })

        // The item is taken from the list published after the first toggle; toggling the checked
        // Beard again falls back to the empty entry.
        handler.toggleCheckableEffect(handler.effectsLiveData.value!![1])
        assertEquals(listOf(true, false), handler.effectsLiveData.value!!.map { it.isChecked })
        // Detaches the handler from the source LiveData at the end of the test.
        handler.stopObserving()
    }
}
