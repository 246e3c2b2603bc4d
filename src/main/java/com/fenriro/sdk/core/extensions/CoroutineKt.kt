package com.fenriro.sdk.core.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts the block in this scope on the scope's own dispatcher.
 */
fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

/**
 * Starts the block in the view model's scope (the main thread), cancelled when the view model is
 * cleared.
 */
fun ViewModel.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launchCoroutine(block)
