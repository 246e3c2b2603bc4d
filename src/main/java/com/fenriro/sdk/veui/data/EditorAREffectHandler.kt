/*
 * Builds the editor's list of downloadable mask effects from the repository's AR effect results,
 * and tracks which of them are being downloaded. Two LiveData sources feed one MediatorLiveData,
 * which rebuilds the whole item list whenever either changes: the repository results and the set
 * of names whose download is in progress. Repository errors and download failures are merged into
 * one errorEvents stream. A separate forever-observer, added by prepareData and removed by
 * stopObserving, passes successful results to the inherited checkable state. downloadEffect
 * refuses duplicate downloads through a synchronized set and runs each download on the IO
 * dispatcher of the scope it is given.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.effects.repository.EffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.CheckableEffectsState
import com.fenriro.sdk.core.data.StringListProvider
import com.fenriro.sdk.core.effect.Effect2 as EffectItem
import com.fenriro.sdk.core.effect.Provider
import com.fenriro.sdk.core.extensions.sortedByOrder
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.model.IdResolver
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The effect named by defaultEffectName is left out of the list, and colorGenerator supplies each
 * item's color from its name.
 */
internal class EditorAREffectHandler(
    context: Context,
    effectType: Int,
    private val defaultEffectName: String?,
    private val arEffectsRepository: EffectsRepository,
    colorFilterOrderProvider: StringListProvider,
    private val maskOrderProvider: StringListProvider,
    private val colorGenerator: IdResolver
) : CheckableEffectsState(context, effectType, colorFilterOrderProvider) {

    /**
     * Defers creating the drawable until provide is called; each call parses the effect's uri
     * string into a new MaskDrawableEffect.
     */
    private class ArEffectProvider(
        private val effect: ArEffect
    ) : Provider<MaskDrawableEffect> {
        override fun provide(): MaskDrawableEffect {
            return MaskDrawableEffect(Uri.parse(effect.uri))
        }
    }

    /**
     * Obtained once at construction; the item list, the error stream, the forever-observer and
     * downloadEffect all read this same LiveData.
     */
    private val repositoryEffects: LiveData<Result<List<ArEffect>>> =
        arEffectsRepository.getEffects()

    /**
     * Holds an immutable copy of downloadingNames, i.e. names whose download is in progress, and
     * each post triggers a full rebuild of maskEffects.
     */
    private val downloadedEffectNames = MutableLiveData<Set<String>>()
    /**
     * Guarded by synchronizing on itself; it is copied with toSet before posting, so observers
     * never see it change afterwards.
     */
    private val downloadingNames = HashSet<String>()
    private val maskEffects: MediatorLiveData<List<EffectItem>>

    /**
     * Download failures posted from background threads, merged into errorEvents.
     */
    private val errors: MutableLiveData<ConsumableValue<Exception>> = MutableLiveData()
    val errorEvents: LiveData<ConsumableValue<Exception>>
    private val observer: Observer<Result<List<ArEffect>>>

    init {
        maskEffects = MediatorLiveData<List<EffectItem>>().apply {
            // Any result that is not a Success leaves the previously built list in place.
            addSource(repositoryEffects) { result: Result<List<ArEffect>> ->
                if (result is Result.Success) {
                    value = toEffectModels(result.data)
                }
            }
            addSource(downloadedEffectNames) {
                // Rebuilds from the latest repository value so the downloading flags follow the
                // new set; before any Success arrives this emits an empty list.
                value = toEffectModels(readRepositoryEffects())
            }
        }
        errorEvents = MediatorLiveData<ConsumableValue<Exception>>().apply {
            addSource(repositoryEffects) { result: Result<List<ArEffect>> ->
                if (result is Result.Error) {
                    // Each Error result from the repository becomes a new error event here, next
                    // to download failures from errors.
                    value = ConsumableValue(result.exception)
                }
            }
            addSource(errors) { value: ConsumableValue<Exception> -> this.value = value }
        }
        // A Success hands the effects to updateEffects; an Error calls postCheckableEffects
        // instead; other results are ignored.
        observer = Observer { result: Result<List<ArEffect>> ->
            when (result) {
                is Result.Success -> updateEffects(result.data)
                is Result.Error -> postCheckableEffects()
                else -> {}
            }
        }
    }

    fun getEffects(): LiveData<List<EffectItem>> = maskEffects

    private fun readDownloadedEffectNames(): Set<String> = downloadedEffectNames.value ?: emptySet()

    /**
     * Yields an empty list both when nothing has arrived yet and when the latest result is not a
     * Success.
     */
    private fun readRepositoryEffects(): List<ArEffect> {
        return repositoryEffects.value?.let {
            (it as? Result.Success)?.data ?: emptyList<ArEffect>()
        } ?: emptyList<ArEffect>()
    }

    /**
     * Example: with defaultEffectName "A", the inputs A(typeId 1001), B(1001) and C(5) give [B]; C
     * fails the type check and A is the default.
     */
    private fun filterDownloadableEffects(effects: List<ArEffect>): List<ArEffect> {
        val result = mutableListOf<ArEffect>()
        for (effect in effects) {
            if (effect.typeId != 1001) {
                continue
            }
            if (effect.name == defaultEffectName ||
                effect.name == "XYScanner" ||
                effect.name == "Background"
            ) {
                continue
            }
            result.add(effect)
        }
        return result
    }

    private fun toEffectModels(
        list: List<ArEffect>
    ): List<EffectItem> {
        // Sorts the kept effects by name using the mask order list, then builds one item per
        // effect, flagging it as downloading when its name is in the in-progress set.
        return filterDownloadableEffects(list).sortedByOrder(
            order = maskOrderProvider.provide(),
            selector = EffectNameSelector
        ).map { mask ->
            EffectItem(
                title = mask.name,
                typeId = 1001,
                effectUri = Uri.parse(mask.uri),
                previewUri = if (URLUtil.isNetworkUrl(mask.preview)) {
                    // Network URLs are parsed as they are and anything else is treated as a local
                    // file path; a null preview gives Uri.EMPTY in both branches.
                    mask.preview?.let { Uri.parse(it) } ?: Uri.EMPTY
                } else {
                    mask.preview?.let { File(it).toUri() } ?: Uri.EMPTY
                },
                provider = ArEffectProvider(mask),
                colorInt = colorGenerator.resolveId(mask.name),
                downloading = readDownloadedEffectNames().contains(mask.name)
            )
        }
    }

    /**
     * Balances prepareData: observeForever is not bound to a lifecycle, so without this call the
     * observer stays registered.
     */
    fun stopObserving() {
        repositoryEffects.removeObserver(observer)
    }

    suspend fun prepareData() {
        // LiveData observers must be added on the main thread; Main.immediate avoids a redispatch
        // when the caller is already on it.
        withContext(Dispatchers.Main.immediate) {
            repositoryEffects.observeForever(observer)
        }
    }

    suspend fun downloadEffect(effectName: String, scope: CoroutineScope) {
        // add returns false for a name already in progress, so a second call for the same name
        // neither posts nor starts anything.
        val started = synchronized(downloadingNames) {
            downloadingNames.add(effectName).also { added ->
                if (added) downloadedEffectNames.postValue(downloadingNames.toSet())
            }
        }
        if (started) {
            // The download runs in the caller's scope, so cancelling that scope also cancels it.
            scope.launch(AppDispatchers.getIoDispatcher()) {
                // Looked up by name in the latest Success list; a name not found there throws
                // inside the launched coroutine.
                val mask = readRepositoryEffects().firstOrNull {
                    it.name == effectName
                } ?: throw IllegalArgumentException("Mask with $effectName name is not present in list")
                val result = arEffectsRepository.downloadEffect(mask)
                // The name is removed and the new set posted whether the download succeeded or
                // failed, which rebuilds the items with that flag cleared.
                synchronized(downloadingNames) {
                    downloadingNames.remove(effectName)
                    downloadedEffectNames.postValue(downloadingNames.toSet())
                }
                if (result is Result.Error) {
                    errors.postValue(ConsumableValue(result.exception))
                }
            }
        }
    }

    /**
     * Used as the sort key for sortedByOrder, so the mask order list is matched against effect
     * names.
     */
    private object EffectNameSelector : (ArEffect) -> String {
        override fun invoke(it: ArEffect): String {
            return it.name
        }
    }
}
