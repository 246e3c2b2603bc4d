/*
 * Sealed base for where decoded frames go, such as a surface or a callback.
 */
package com.fenriro.sdk.ve.media

sealed class RenderTarget
