package com.fenriro.sdk.core.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.extensions.sortedByOrder

/**
 * Class that manages a list of Ar Effects, some of which
 * may be checked/unchecked.
 *
 * Only one of these AR effects might be checked at the moment.
 */
open class CheckableEffectsState(
    context: Context,
    private val effectType: Int,
    private val colorFilterOrderProvider: StringListProvider
) {
    /**
     * After updateEffects, the first element is always uncheckableEffect.
     */
    private val effects: MutableList<ArEffect> = mutableListOf()

    private val checkableEffects = MutableLiveData<List<CheckableArEffect>>()
    val hasChanges = MutableLiveData<Boolean>()

    /**
     * ArEffect is a data class, so any effect with the same fields compares equal to this "none"
     * entry.
     */
    val uncheckableEffect: ArEffect by lazy {
        ArEffect(
            typeId = effectType
        )
    }

    private var selectedEffect: ArEffect = uncheckableEffect

    /**
     * Map effects to checkable list.
     *
     * To mark one of effects as checked, pass it as checkedEffect.
     */
    fun mapToCheckableList(
        list: List<ArEffect>,
        checkedEffect: ArEffect?,
        uncheckableEffect: ArEffect,
        tagsCollection: List<String>? = null
    ): List<CheckableArEffect> {
        val result = ArrayList<CheckableArEffect>(list.size)
        list.forEach {
            // Matching is by equals, so every entry equal to checkedEffect is marked checked.
            result += CheckableArEffect(
                arEffect = it,
                isChecked = it == checkedEffect,
                isUncheckable = it == uncheckableEffect
            )
        }
        return result
    }

    /**
     * Toggles selection of the effect.
     *
     * When the checked effect is selected again the selection
     * is reset to the uncheckable effect.
     */
    fun toggleEffect(checkableEffect: CheckableArEffect) {
        // Tapping the checked effect again resets to the "none" entry. hasChanges uses setValue,
        // so this must run on the main thread.
        selectedEffect = if (!checkableEffect.isChecked) checkableEffect.arEffect else uncheckableEffect
        hasChanges.value = selectedEffect != uncheckableEffect
        postCheckableEffects()
    }

    fun updateEffects(effectsList: List<ArEffect>) {
        effects.clear()

        effects += uncheckableEffect

        // Sorting uses the raw names, before capitalization, so the order list must hold names
        // like "belle", not "Belle".
        effects += effectsList.filter { effect -> effect.typeId == effectType }
            .sortedByOrder(
                order = colorFilterOrderProvider.provide(),
                selector = {
                    it.name
                }
            )
            .map { arEffect -> // fix capitalization
                // "belle" -> "Belle"
                arEffect.copy(
                    name = arEffect.name.replaceFirstChar { it.uppercase() }
                )
            }
        postCheckableEffects()
    }

    /**
     * Selects effect.
     *
     * @param checkableEffect checkable effect
     */
    fun selectEffect(checkableEffect: CheckableArEffect) {
        // Neither posts the list nor updates hasChanges.
        selectedEffect = checkableEffect.arEffect
    }

    fun getSelectedEffect() = selectedEffect

    fun getCheckableEffects() = checkableEffects

    fun getEffectType(): Int {
        return effectType
    }

    fun hasSelectionChanged(): Boolean {
        return selectedEffect != uncheckableEffect
    }

    fun postCheckableEffects() {
        // postValue works from any thread; quick successive posts may deliver only the last list.
        checkableEffects.postValue(
            mapToCheckableList(
                list = effects,
                checkedEffect = selectedEffect,
                uncheckableEffect = uncheckableEffect
            )
        )
    }

    /**
     * Clears the selection without posting the LiveData
     */
    open fun clearSelection() {
        selectedEffect = uncheckableEffect
    }

    fun clearSelectionAndPost() {
        selectedEffect = uncheckableEffect
        postCheckableEffects()
    }

    protected companion object
}
