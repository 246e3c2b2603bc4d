package com.fenriro.sdk.core

/**
 * Pairs a method name with its parameters, which are passed as one string.
 */
data class EffectPlayerAction(val methodName: String, val params: String)
