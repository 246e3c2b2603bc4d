/*
 * Keeps the mask list shown by the UI in step with an effects repository, and drives the camera
 * SDK when a mask, color effect or background is chosen. prepareData starts observing the
 * repository. Each successful result rebuilds effectsList and publishes it, with the current
 * selection and download names, through effectsLiveData. Selecting a mask clears the player, opens
 * the effect's uri with the shared ActivationListener, or downloads it first. The listener then
 * posts an EffectHandler that applyBackground reads. selectedEffect, effectsList and
 * downloadingNames are read by every publish, and stopObserving must follow prepareData because
 * the observer is registered with observeForever.
 */
package com.fenriro.sdk.ar.handler

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.core.EffectActivationListener
import com.fenriro.sdk.core.EffectPlayerAction
import com.fenriro.sdk.core.data.CheckableEffectsState
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.effect.isLocal
import com.fenriro.sdk.core.extensions.sortedByOrder
import com.fenriro.sdk.core.media.BackgroundEffectHandler
import com.fenriro.sdk.core.media.BackgroundParams
import com.fenriro.sdk.core.media.DefaultEffectHandler
import com.fenriro.sdk.core.media.EffectFilter
import com.fenriro.sdk.core.media.EffectHandler
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.effects.repository.EffectsRepository
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AR effects for camera submodule
 */
internal class CameraAREffectHandler(
    context: Context,
    val sdkManager: CameraApi,
    private val fallbackName: String?,
    private val effectName: String?,
    private val arEffectsRepository: EffectsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    colorFilterOrderProvider: StringListProvider,
    private val maskOrderProvider: StringListProvider,
    private val effectPlayerActionDataManager: EffectFilter
) : CheckableEffectsState(context, 1000, colorFilterOrderProvider) {

    /**
     * clearLoadingState posts false only while this holds true; toggleLoading flips it.
     */
    val loadingState = MutableLiveData<ConsumableValue<Boolean>>()
    val effectsLiveData = MutableLiveData<List<CheckableArEffect>>()
    val hasSelectionLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<ConsumableValue<Exception>>()
    /**
     * Starts false; set from isUriSupported in applyEffectAvailability and reset to false by
     * clearSelection.
     */
    val availabilityLiveData = MutableLiveData(ConsumableValue(false))
    /**
     * clearSelection replaces it with a DefaultEffectHandler; applyBackground acts only while it
     * holds a BackgroundEffectHandler.
     */
    val effectStateLiveData = MutableLiveData<EffectHandler>()
    private val colorEffectEvents = MutableLiveData<ConsumableValue<Boolean>>()

    /**
     * The "no mask" entry: always first in effectsList and the value selectedEffect falls back to,
     * so hasSelection is false exactly while it is selected.
     */
    private val emptyEffect: ArEffect by lazy { ArEffect(typeId = 1001) }
    private var selectedEffect: ArEffect = emptyEffect
    /**
     * Found by effectName in the unfiltered repository data, and null when no entry has that name.
     */
    private var initialEffect: ArEffect? = null

    private val effectsList = mutableListOf<ArEffect>()
    /**
     * Names of downloads in progress; a name already here makes downloadEffect do nothing, which
     * prevents duplicate downloads.
     */
    private val downloadingNames = mutableListOf<String>()

    /**
     * Each access calls getEffects again; removeObserver in stopObserving only detaches the
     * observer if that call returns the LiveData it was registered on.
     */
    private val effectsSource: LiveData<Result<List<ArEffect>>>
        get() = arEffectsRepository.getEffects()

    /**
     * One instance is reused for every openCamera call and built without locking.
     */
    private val activationListener: ActivationListener by lazy(LazyThreadSafetyMode.NONE) {
        ActivationListener()
    }

    /**
     * On error the current list is republished unchanged, so download flags and selection stay
     * shown.
     */
    private val repositoryObserver = Observer<Result<List<ArEffect>>> {
        when (it) {
            is Result.Success -> {
                updateEffects(it.data)
                updateEffectList(it.data)
            }
            is Result.Error -> {
                errorLiveData.value = ConsumableValue(it.exception)
                publishEffects()
            }
        }
    }

    /**
     * Looks up the effect info for the activated path and lets the EffectFilter wrap it in a
     * handler.
     */
    private fun createEffectHandler(path: String): EffectHandler {
        val effectInfo = sdkManager.deviceInfo.getEffect(path)
        return effectPlayerActionDataManager.filterEffects(effectInfo)
    }

    private fun publishEffects() {
        effectsLiveData.value = mapToCheckableList(effectsList, selectedEffect, emptyEffect, downloadingNames)
    }

    // Resets the text shown by the current effect.
    private fun clearEffectText() {
        sendEffectText("", 0)
    }

    /**
     * The effect text is cleared only when the uri is supported.
     */
    private fun applyEffectAvailability(arEffect: ArEffect) {
        val uri = Uri.parse(arEffect.uri)
        val isSupported = sdkManager.isUriSupported(uri)

        availabilityLiveData.value = ConsumableValue(isSupported)

        if (isSupported) {
            // clear text
            clearEffectText()
        }
    }

    /**
     * Keeps entries whose typeId matches emptyEffect's, drops the one named effectName (held as
     * initialEffect instead) and disallowed ones. Example: [A, Background, <effectName>], all
     * typeId 1001, without a background license gives [A].
     */
    private fun filterEffects(source: List<ArEffect>) = source.filter {
        it.typeId == 1001 && it.name != effectName && isEffectAllowed(it)
    }

    private fun updateEffectList(data: List<ArEffect>) {
        // Searched before filtering, since filterEffects removes this entry from the list.
        initialEffect = data.find { it.name == effectName }
        effectsList.clear()
        effectsList.add(emptyEffect)
        effectsList.addAll(filterEffects(data).sortedByOrder(maskOrderProvider.provide(), ArEffect::name))
        publishEffects()
    }

    /**
     * Only the entry named "Background" is gated; the license is read only after isInitialized
     * confirms the manager is set up.
     */
    private fun isEffectAllowed(effect: ArEffect) =
        effect.name != "Background" || (EditorLicenseManager.isInitialized() && EditorLicenseManager.license.supportsBgSeparation)

    private fun clearLoadingState() {
        if (loadingState.value?.value == true) {
            loadingState.postValue(ConsumableValue(false))
        }
    }

    /**
     * Null camera id plus a false color event, the opposite of applyEffectPath.
     */
    fun clearEffectPath() {
        sdkManager.setCameraId(null)
        colorEffectEvents.postValue(ConsumableValue(false))
    }

    suspend fun invokeEffectPlayerMethod(actions: List<EffectPlayerAction>) {
        // Runs on ioDispatcher and forwards each action to setParameter in list order.
        withContext(ioDispatcher) {
            actions.onEach { action ->
                sdkManager.deviceInfo.setParameter(action.methodName, action.params)
            }
        }
    }

    /**
     * Example: inputSortedMasks ["B"], effects [empty, A, B, C], selector true only for C gives
     * [empty name, "B", "C", "A"]. Entries where selector is true sort first, and the stable sort
     * keeps the rest in list order. Returns an empty list before any list is published.
     */
    fun getSortKeys(inputSortedMasks: List<String>,
                    selector: (CheckableArEffect) -> Boolean): List<String> {

        val effects = effectsLiveData.value ?: return emptyList()

        val maskSortKeys = mutableListOf<String>()

        val maskPredefinedSortKeys = mutableListOf(emptyEffect.name)
        maskPredefinedSortKeys.addAll(inputSortedMasks)

        maskSortKeys.addAll(maskPredefinedSortKeys)

        val userOrderMasks = effects.filterNot { value ->
            maskPredefinedSortKeys.contains(value.arEffect.name)
        }.sortedByDescending(selector)

        maskSortKeys.addAll(userOrderMasks.map { value ->
            value.arEffect.name
        })

        return maskSortKeys
    }

    fun selectEffect(arEffect: ArEffect) {
        // Stored before branching so that hasSelectionLiveData, written last, overrides the false
        // set by clearSelection.
        selectedEffect = arEffect

        val uri = Uri.parse(arEffect.uri)
        if (uri == Uri.EMPTY) {
            clearSelection()
        } else if (effectPlayerActionDataManager.accepts(arEffect)) {
            sdkManager.openCamera(arEffect.uri, activationListener)
            applyEffectAvailability(arEffect)
        } else {
            clearSelection()
            Log.w(TAG, "Feature ${arEffect.name} is not allowed in your plan. Please contact Examplesoft sales manager")
        }
        val hasSelection = selectedEffect != emptyEffect
        hasSelectionLiveData.value = hasSelection
    }

    /**
     * The name is added and published before launching, so the UI shows progress. After the
     * download, the result is applied only if this effect is still selected. A cancel or another
     * selection in the meantime leaves it unapplied.
     */
    fun downloadEffect(checkableArEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        if (!downloadingNames.contains(checkableArEffect.arEffect.name)) {
            downloadingNames.add(checkableArEffect.arEffect.name)
            publishEffects()

            coroutineScope.launch {
                val result = arEffectsRepository.downloadEffect(checkableArEffect.arEffect)

                downloadingNames.remove(checkableArEffect.arEffect.name)

                when (result) {
                    is Result.Success -> {
                        if (selectedEffect.name == checkableArEffect.arEffect.name) {
                            clearLoadingState()
                            selectEffect(result.data)
                        }
                    }
                    is Result.Error -> {
                        errorLiveData.value = ConsumableValue(result.exception)
                        publishEffects()
                    }
                }
            }
        }
    }

    fun applyEffectPath(path: String?) {
        // A null or empty path is treated as a clear.
        if (path.isNullOrEmpty()) clearEffectPath() else {
            sdkManager.setCameraId(path)
            colorEffectEvents.postValue(ConsumableValue(true))
        }
    }

    fun getColorEffectEvents() = colorEffectEvents

    /**
     * Returns emptyEffect when no mask is applied.
     */
    fun getAppliedMask() = selectedEffect

    fun enableEffects() {
        sdkManager.deviceInfo.playbackPlay()
    }

    fun disableEffects() {
        sdkManager.deviceInfo.playbackPause()
    }

    /**
     * Selects a mask from the list: a local one (or the empty entry) is applied at once, a remote
     * one is downloaded first and applied when the download finishes.
     */
    fun selectEffect(checkableArEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        // Toggling first updates selectedEffect. A checked item becomes emptyEffect, so the branch
        // below clears the player.
        toggleCheckableEffect(checkableArEffect)
        if (selectedEffect == emptyEffect || checkableArEffect.isLocal()) {
            selectEffect(selectedEffect)
        } else {
            downloadEffect(checkableArEffect, coroutineScope)
        }
    }

    /**
     * Applies the mask with this name; a null or unknown name selects the empty entry.
     */
    fun applyMask(effectName: String?) {
        selectEffect(effectsList.find { it.name == effectName } ?: emptyEffect)
        publishEffects()
    }

    /**
     * Toggles a color effect and applies its path; the "none" entry clears the path.
     */
    fun applyEffect(checkableEffect: CheckableArEffect) {
        toggleEffect(checkableEffect)
        val effect = getSelectedEffect()
        // The base-class "none" entry maps to a null path, which clears it.
        applyEffectPath(if (effect == uncheckableEffect) null else effect.uri)
    }

    fun applyBackground(params: BackgroundParams) {
        // Returns silently when the active handler is not a background one, for example right
        // after clearSelection.
        val handler = effectStateLiveData.value as? BackgroundEffectHandler ?: return
        sdkManager.deviceInfo.let { renderer ->
            handler.doOnLoad(params).forEach { renderer.setParameter(it.methodName, it.params) }
        }
    }

    /**
     * Stops tracking a download; a selection of this effect falls back to the empty entry.
     */
    fun cancelEffect(checkableArEffect: CheckableArEffect) {
        downloadingNames.remove(checkableArEffect.arEffect.name)
        // Compared by name; a download still running then finds selectedEffect changed and skips
        // applying its result.
        if (selectedEffect.name == checkableArEffect.arEffect.name) {
            selectedEffect = emptyEffect
        }
        publishEffects()
    }

    /**
     * Deletes the stored file of the effect; a selected one is cleared first.
     */
    fun removeEffect(checkableArEffect: CheckableArEffect) {
        // Compared by full equality, unlike the name check in cancelEffect.
        if (selectedEffect == checkableArEffect.arEffect) {
            selectedEffect = emptyEffect
            clearSelection()
        }
        sdkManager.deleteUri(Uri.parse(checkableArEffect.arEffect.uri))
        publishEffects()
    }

    /**
     * Clears the mask, the color effect and the LUT path.
     */
    fun clearEffects() {
        // The mask is reset before publishing so the empty entry shows as checked.
        selectedEffect = emptyEffect
        clearSelection()
        clearSelectionAndPost()
        clearEffectPath()
        publishEffects()
    }

    fun clearBeautyLutEffect() {
        // Unlike clearEffects, this leaves the selected mask and the player untouched.
        clearSelectionAndPost()
        clearEffectPath()
    }

    fun sendEffectText(text: String, pos: Int) {
        val uri = Uri.parse(selectedEffect.uri)
        // Writes the text at pos into the selected effect's uri.
        sdkManager.saveToUri(uri, text, pos)
    }

    fun prepareData(coroutineScope: CoroutineScope) {
        // Base-class state is reset before observing; stopObserving must later remove the forever
        // observer.
        updateEffects(emptyList())
        effectsSource.observeForever(repositoryObserver)
        // A failed fetch (the effects cloud unreachable) is an error event, as a failed download is.
        coroutineScope.launch {
            (arEffectsRepository.fetchEffects() as? Result.Error)?.let { errorLiveData.value = ConsumableValue(it.exception) }
        }
    }

    fun updateLoadingState(isLoading: Boolean) {
        // Any selection is dropped. Values are posted, so this can be called off the main thread,
        // while publishEffects sets its value directly.
        selectedEffect = emptyEffect
        loadingState.postValue(ConsumableValue(isLoading))
        hasSelectionLiveData.postValue(false)
        publishEffects()
    }

    fun selectCheckableEffect(checkableEffect: CheckableArEffect) {
        // Only stores the selection, with no publish or SDK call.
        selectedEffect = checkableEffect.arEffect
    }

    fun toggleCheckableEffect(checkableEffect: CheckableArEffect) {
        if (!checkableEffect.isChecked) {
            selectedEffect = checkableEffect.arEffect
            clearLoadingState()
        } else {
            selectedEffect = emptyEffect
        }
        publishEffects()
    }

    fun restoreInitialEffect() {
        // Runs only when both names are non-blank and the repository data contained an entry named
        // effectName.
        if (!effectName.isNullOrBlank() && !fallbackName.isNullOrBlank()) {
            initialEffect?.let { sdkManager.openCamera(it.uri, activationListener) }
        }
    }

    fun resetToEmptyEffect() {
        // Other masks stay active; only the initial or empty selection clears the player.
        if (selectedEffect == initialEffect || selectedEffect == emptyEffect) {
            clearSelection()
        }
    }

    /**
     * Leaves selectedEffect unchanged; callers reset it themselves where needed.
     */
    override fun clearSelection() {
        effectStateLiveData.value = DefaultEffectHandler(ArEffectInfo())
        sdkManager.deviceInfo.clearEffects()
        hasSelectionLiveData.value = false
        availabilityLiveData.value = ConsumableValue(false)
    }

    fun isPlayerReady() = sdkManager.isOpened

    fun hasSelection() = selectedEffect != emptyEffect

    fun stopObserving() {
        effectsSource.removeObserver(repositoryObserver)
    }

    /**
     * A null value counts as not loading, so the first call starts loading.
     */
    fun toggleLoading() = updateLoadingState(loadingState.value?.value != true)

    private inner class ActivationListener : EffectActivationListener {
        override fun onEffectActivated(path: String) {
            // Runs on each activation reported for an effect opened with this listener.
            effectStateLiveData.value = createEffectHandler(path)
        }
    }

    companion object {

        private const val TAG = "BaseArEffectHandler"
    }
}
