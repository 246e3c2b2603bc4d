/*
 * Unlike BitmapEffect, no image is held in memory here: only the uri is kept, and the picture is
 * read from disk each time a renderer is made.
 */
package com.fenriro.sdk.effects.media

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.effect.RenderParamsProvider
import java.util.UUID

/**
 * An image read from [uri], drawn on the quad that [params] place.
 */
class UriEffect(
    private val uuid: UUID,
    private val uri: Uri,
    private val params: RenderParams
) : com.fenriro.sdk.core.effect.UriEffect {

    override fun getUuid(): UUID = uuid
    override fun getType(): Int = 0
    override fun getUri(): Uri = uri
    /**
     * Keyed by uri rather than uuid, so effects showing the same file share one cache key.
     */
    override fun getCacheKey(): String = uri.toString()
    override fun getRenderParamsProvider(): RenderParamsProvider = params
    /**
     * Reads from the file at the uri's path part, decoding it again on every call.
     */
    override fun createEffectRenderer(targetSize: Size): EffectRenderer =
        BitmapRenderer(BitmapFactory.decodeFile(uri.path), targetSize)
}
