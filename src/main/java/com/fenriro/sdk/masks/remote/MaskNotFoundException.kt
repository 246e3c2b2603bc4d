package com.fenriro.sdk.masks.remote

/**
 * A mask asked for by name is not among the remote masks.
 */
class MaskNotFoundException(maskName: String) : Exception("Mask $maskName is not found")
