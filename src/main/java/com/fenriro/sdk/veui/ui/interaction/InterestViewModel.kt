/*
 * Debounces interest searches by launching a delayed main-thread job per query and publishing the
 * loader's result into the LiveData that getResults exposes.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.data.UiScreenFactory
import com.fenriro.sdk.veui.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class InterestViewModel(
    private val interestLoader: UiScreenFactory,
    private val delayMillis: Long
) : BaseViewModel() {
    private val resultLiveData = MutableLiveData<InterestState>()
    private var interestJob: Job? = null

    fun search(search: String?) {
        // Null or empty queries return early and leave any pending search running.
        if (search.isNullOrEmpty()) return

        // Cancelling the previous job means only a query left alone for delayMillis reaches the
        // loader.
        interestJob?.cancel()
        interestJob = viewModelScope.launch(Dispatchers.Main) {
            delay(delayMillis)
            resultLiveData.value = interestLoader.createScreen(search)
        }
    }

    fun getResults() = resultLiveData
}
