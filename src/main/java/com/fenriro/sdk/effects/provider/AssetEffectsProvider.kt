/*
 * Turns the LUT and mask effect folders bundled in assets into ArEffect lists, copying each entry
 * to app storage first. Both loaders run on ioDispatcher and list their asset directory. They ask
 * EffectsResourceManager to mirror each entry into its storage directory, then build an ArEffect
 * whose path points at the copy. An asset directory that cannot be listed yields an empty list.
 */
package com.fenriro.sdk.effects.provider

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.assets.EffectPaths
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.effects.util.getDrawableResId
import com.fenriro.sdk.effects.util.getResourceUri
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class AssetEffectsProvider(
    private val context: Context,
    private val arEffectsResourceManager: EffectsResourceManager,
    private val arEffectsAssetsManager: EffectPaths,
    private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun loadLutsEffects(): List<ArEffect> = withContext(ioDispatcher) {
        context.assets.list(EffectPaths.LUTS_EFFECTS_DIR)?.let { luts ->
            return@withContext luts.map { lutPath ->
                val fileName = File(lutPath).nameWithoutExtension
                // lutUri is lutsDir plus the asset name, e.g. lutsDir + "/Warm.png". prepareEffect
                // copies the single asset file to exactly that path.
                val lutUri = Uri.parse(arEffectsResourceManager.lutsDir.absolutePath)
                    .buildUpon()
                    .appendPath(lutPath)
                    .build()
                // The preview is looked up as a drawable named after the lowercased base name,
                // e.g. "Warm" gives "warm". With no match previewUri is null, and the preview
                // field stays null.
                val lutDrawableResId = context.getDrawableResId(fileName.lowercase(Locale.getDefault()))
                val previewUri = lutDrawableResId?.let {
                    context.getResourceUri(it)
                }

                arEffectsResourceManager.prepareEffect(lutUri, arEffectsAssetsManager.getLutPath(lutPath))
                // The id is fileName.hashCode(), so the same name gives the same id on every load.
                // LUT entries pass 1000 where mask entries pass 1001.
                return@map ArEffect(
                    fileName.hashCode(),
                    fileName,
                    lutUri.toString(),
                    previewUri?.toString(),
                    null,
                    true,
                    1000
                )
            }
        } ?: emptyList()
    }

    suspend fun loadMaskEffects(): List<ArEffect> = withContext(ioDispatcher) {
        context.assets.list(EffectPaths.MASK_EFFECTS_DIR)?.let { effects ->
            return@withContext effects.map {
                // Each mask entry gets its own folder effectsDir/name. It is created before
                // copying because copyAssetDir writes children into it without creating the
                // top-level folder itself.
                val path = Uri.parse(arEffectsResourceManager.effectsDir.absolutePath)
                    .buildUpon()
                    .appendPath(it)
                    .build()
                // The preview path is derived, not checked. It points at preview.png inside the
                // copied folder whether or not the asset folder had one.
                val previewPath = path
                    .buildUpon()
                    .appendPath("preview.png")
                    .build()

                File(path.toString()).mkdirs()
                arEffectsResourceManager.prepareEffect(path, arEffectsAssetsManager.getEffectPath(it))
                return@map ArEffect(
                    it.hashCode(),
                    it,
                    path.toString(),
                    previewPath.toString(),
                    null,
                    true,
                    1001
                )
            }
        } ?: emptyList()
    }
}
