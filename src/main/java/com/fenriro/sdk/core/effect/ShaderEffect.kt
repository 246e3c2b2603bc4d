/*
 * Base for shader renderers, with video size defaulting to 720x1280.
 */
package com.fenriro.sdk.core.effect

import android.util.Size

abstract class ShaderEffect(
    vertex: String,
    fragment: String,
    videoSize: Size = Size(720, 1280)
) : BaseEffectRenderer(vertex, fragment, videoSize)
