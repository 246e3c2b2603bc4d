/*
 * Keeps an editing session as one JSON object in a file, and lets callers save or load single
 * parts of it: trimmer and editor params, aspect, entry point, camera recordings and track,
 * volume, color, and lists of text, sticker, pixelate, music and timed effects. Every save goes
 * through updateJsonLocked, which takes the shared single-permit semaphore, reads the whole file,
 * lets a block change some keys and rewrite the file, then releases the permit. Loads hold the
 * same permit only while reading the file into a JSONObject, then convert the chosen key with a
 * mapper object after the permit is released. Errors are logged rather than thrown, so a failed
 * save can leave the file unchanged without the caller knowing.
 */
package com.fenriro.sdk.veui.data

import android.util.Log
import com.fenriro.sdk.core.media.SerializableCameraRecording
import com.fenriro.sdk.core.media.SerializableCameraTrackParams
import com.fenriro.sdk.core.ui.extensions.writeBytesSafely
import com.fenriro.sdk.editor.model.ColorItem
import com.fenriro.sdk.editor.model.MusicEffectParams
import com.fenriro.sdk.editor.model.EffectParams
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.VideoParams
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Semaphore

object SessionJsonSerializer {

    /**
     * Single permit shared by every save and load in this object, so a read-modify-write cannot
     * interleave with another one or with a read. Java's Semaphore is not reentrant, so code
     * running while the permit is held must not call any method here or it blocks forever.
     */
    private val semaphore = Semaphore(1)

    /**
     * Snapshot passed between saveEditorEffects and loadEditorEffects; on save, objectEffects is
     * split by subtype into the textOnVideo, gifOnVideo and pixelateOnVideo arrays, and subtypes
     * other than these three are not written.
     */
    data class SerializedEditorEffects(
        val color: ColorItem?,
        val videoVolume: Float,
        val musicEffects: List<MusicEffectParams>,
        val objectEffects: List<VisualEffectParams>,
        val visualEffects: List<TimedEffectParams>
    )

    fun clearTrimmer(dest: File) {
        // The file is rewritten even when no trimmer key was present.
        updateJsonLocked(dest) {
            it.remove("trimmer")

            it.writeJson(dest)
        }
    }

    fun saveVolume(dest: File, volume: Float) {
        dest.putAndWrite("volume", VolumeJsonMapper.toJson(volume))
    }

    fun saveCameraRecording(dest: File, cameraRecording: SerializableCameraRecording) {
        updateJsonLocked(dest) {
            // Holds either the existing array with the recording appended or a new array that
            // holds only this recording.
            var result: JSONArray?
            val array = it.optJSONArray("cameraRecordings")
            result = if (array != null) {
                RecordingsJsonMapper.appendRecording(array, cameraRecording)
            } else {
                RecordingsJsonMapper.toJsonArray(cameraRecording)
            }

            it.putValue("cameraRecordings", result)

            it.writeJson(dest)
        }
    }

    /**
     * @param cameraTrack null value resets existing value in [dest] json file
     */
    fun saveCameraTrack(dest: File, cameraTrack: SerializableCameraTrackParams?) {
        updateJsonLocked(dest) {
            // A null track with no stored track returns before writeJson, so the file is not
            // touched at all.
            if (cameraTrack == null) {
                if (!it.has("cameraTrack")) {
                    return@updateJsonLocked
                } else {
                    it.remove("cameraTrack")
                }
            } else {
                val cameraTrackSerialized = TrackDataJsonMapper.toJson(cameraTrack)
                it.putValue("cameraTrack", cameraTrackSerialized)
            }

            it.writeJson(dest)
        }
    }

    fun saveObjectEffect(dest: File, effect: VisualEffectParams) {
        updateJsonLocked(dest) { json ->
            when (effect) {
                is VisualEffectParams.TextEffectParams -> {
                    // A missing array is treated as empty, so the first effect of a kind creates
                    // the key.
                    val effects = (json.optJSONArray("textOnVideo") ?: JSONArray()).let {
                        EffectJsonMapper.TextEffectJsonMapper.fromJson(it).toMutableList()
                    }
                    // Matches by uuid. Example: stored uuids [a, b] and an effect with uuid b
                    // replaces index 1, while uuid c is appended as index 2.
                    val index = effects.withIndex().find { item -> item.value.uuid == effect.uuid }

                    if (index == null) {
                        // non-existing (not overlapping) new effect
                        effects.add(effect)
                    } else {
                        effects[index.index] = effect
                    }
                    // The whole list is re-serialized, so every stored text effect passes through
                    // fromJson and toJson again, not only the changed one.
                    json.putValue(
                        "textOnVideo", effects.fold(JSONArray()) {
                            acc, item -> acc.put(EffectJsonMapper.TextEffectJsonMapper.toJson(item))
                        }
                    )
                }

                is VisualEffectParams.StickerEffectParams -> {
                    // Same upsert-by-uuid as the text branch, applied to the gifOnVideo array.
                    val effects = (json.optJSONArray("gifOnVideo") ?: JSONArray()).let {
                        EffectJsonMapper.StickerEffectJsonMapper.fromJson(it).toMutableList()
                    }
                    val index = effects.withIndex().find { item -> item.value.uuid == effect.uuid }

                    if (index == null) {
                        // non-existing (not overlapping) new effect
                        effects.add(effect)
                    } else {
                        effects[index.index] = effect
                    }
                    json.putValue(
                        "gifOnVideo", effects.fold(JSONArray()) {
                            acc, item -> acc.put(EffectJsonMapper.StickerEffectJsonMapper.toJson(item))
                        }
                    )
                }

                is VisualEffectParams.PixelateEffectParams -> {
                    // Same upsert-by-uuid as the text branch, applied to the pixelateOnVideo
                    // array.
                    val effects = (json.optJSONArray("pixelateOnVideo") ?: JSONArray()).let {
                        EffectJsonMapper.ImageEffectJsonMapper.fromJson(it).toMutableList()
                    }
                    val index = effects.withIndex().find { item -> item.value.uuid == effect.uuid }

                    if (index == null) {
                        // non-existing (not overlapping) new effect
                        effects.add(effect)
                    } else {
                        effects[index.index] = effect
                    }
                    json.putValue(
                        "pixelateOnVideo", effects.fold(JSONArray()) {
                            acc, item -> acc.put(EffectJsonMapper.ImageEffectJsonMapper.toJson(item))
                        }
                    )
                }
                else -> {}
            }

            // Runs for every branch, including the empty else, so an effect of another subtype
            // still causes the unchanged JSON to be rewritten.
            json.writeJson(dest)
        }
    }

    fun saveEditorParams(dest: File, editorParams: VideoParams) {
        dest.putAndWrite("editor", EditorJsonMapper.toJson(editorParams))
    }

    fun saveAspect(dest: File, settings: AspectSettings?) {
        dest.putAndWrite("aspect", AspectSettingsSerializer.toJson(settings))
    }

    fun saveMusicEffects(dest: File, effects: Iterable<MusicEffectParams>) {
        updateJsonLocked(dest) {
            // Turns the Iterable into a List; the whole musicOnVideo array is replaced, so an
            // empty input stores an empty array.
            val list = effects.filterIsInstance<MusicEffectParams>()
            val json = list.fold(JSONArray()) { acc, effect ->
                acc.put(EffectJsonMapper.SourceEffectJsonMapper.toJson(effect))
            }
            it.put("musicOnVideo", json)
            it.writeJson(dest)
        }
    }

    fun removeCameraRecording(dest: File, uri: String) {
        updateJsonLocked(dest) {
            // Only a file that already has recordings is rewritten; with no array the file is left
            // as it is.
            val array = it.optJSONArray("cameraRecordings")

            if (array != null) {
                // The array passed to removeRecording is the one stored back, so any removal it
                // makes in place is what gets written.
                RecordingsJsonMapper.removeRecording(array, uri)
                it.putValue("cameraRecordings", array)

                it.writeJson(dest)
            }
        }
    }

    fun saveEditorEffects(
        dest: File,
        dataBuilder: () -> SerializedEditorEffects
    ) {
        // The builder runs while the permit is held, so the snapshot is taken with no other save
        // or load in between; it must not call this object, and if it throws, the exception is
        // logged and nothing is written.
        updateJsonLocked(dest) { json ->
            val data = dataBuilder()

            // Color is only written when non-null, so a null color keeps any colorOnVideo already
            // in the file.
            data.color?.let {
                json.putValue("colorOnVideo", ColorJsonMapper.toJson(it))
            }
            // Unlike color, volume and every effect array below are always replaced, and a kind
            // with no items becomes an empty array.
            json.putValue("volume", VolumeJsonMapper.toJson(data.videoVolume))
            val musicEffects = data.musicEffects
                .filterIsInstance<MusicEffectParams>()
                .fold(JSONArray()) { acc, item -> acc.put(EffectJsonMapper.SourceEffectJsonMapper.toJson(item)) }
            json.put("musicOnVideo", musicEffects)

            val textEffects = data.objectEffects
                .filterIsInstance<VisualEffectParams.TextEffectParams>()
                .fold(JSONArray()) { acc, item -> acc.put(EffectJsonMapper.TextEffectJsonMapper.toJson(item)) }
            json.put("textOnVideo", textEffects)

            val stickerEffects = data.objectEffects
                .filterIsInstance<VisualEffectParams.StickerEffectParams>()
                .fold(JSONArray()) { acc, item -> acc.put(EffectJsonMapper.StickerEffectJsonMapper.toJson(item)) }
            json.put("gifOnVideo", stickerEffects)

            val pixelateEffects = data.objectEffects
                .filterIsInstance<VisualEffectParams.PixelateEffectParams>()
                .fold(JSONArray()) { acc, item -> acc.put(EffectJsonMapper.ImageEffectJsonMapper.toJson(item)) }
            json.put("pixelateOnVideo", pixelateEffects)

            val videoEffects = data.visualEffects
                .filterIsInstance<TimedEffectParams>()
                .fold(JSONArray()) { acc, item -> acc.put(EffectJsonMapper.ClassEffectJsonMapper.toJson(item)) }
            json.put("timedEffectsOnVideo", videoEffects)

            json.writeJson(dest)
        }
    }

    fun saveMusicEffectsLazy(dest: File, effectsBuilder: () -> Iterable<MusicEffectParams>) {
        updateJsonLocked(dest) {
            // Same as saveMusicEffects, but the list is built only after the permit is taken.
            val effects = effectsBuilder()
            val list = effects.filterIsInstance<MusicEffectParams>()
            val json = list.fold(JSONArray()) { acc, effect ->
                acc.put(EffectJsonMapper.SourceEffectJsonMapper.toJson(effect))
            }
            it.put("musicOnVideo", json)
            it.writeJson(dest)
        }
    }

    fun saveTrimmer(dest: File, trimmerParams: VideoParams) {
        dest.putAndWrite("trimmer", TrimmerJsonMapper.toJson(trimmerParams))
    }

    fun saveObjectEffects(dest: File, effects: Iterable<VisualEffectParams>) {
        updateJsonLocked(dest) {
            // Each of the three arrays is replaced in full; a subtype with no items in effects
            // stores an empty array and removes what was saved before.
            val textOnVideo = effects
                .filterIsInstance<VisualEffectParams.TextEffectParams>()
                .fold(JSONArray()) { acc, effect ->
                    acc.put(EffectJsonMapper.TextEffectJsonMapper.toJson(effect))
                }
            it.put("textOnVideo", textOnVideo)
            val stickerEffects = effects
                .filterIsInstance<VisualEffectParams.StickerEffectParams>()
                .fold(JSONArray()) { acc, effect ->
                    acc.put(EffectJsonMapper.StickerEffectJsonMapper.toJson(effect))
                }
            it.put("gifOnVideo", stickerEffects)
            val pixelateEffects = effects
                .filterIsInstance<VisualEffectParams.PixelateEffectParams>()
                .fold(JSONArray()) { acc, effect ->
                    acc.put(EffectJsonMapper.ImageEffectJsonMapper.toJson(effect))
                }
            it.put("pixelateOnVideo", pixelateEffects)
            it.writeJson(dest)
        }
    }

    fun saveEntryPoint(dest: File, entryPoint: String) {
        dest.putAndWrite("entryPoint", EntryPointJsonMapper.toJson(entryPoint))
    }

    fun saveTimedEffects(dest: File, effects: Iterable<TimedEffectParams>) {
        updateJsonLocked(dest) {
            // Replaces the whole timedEffectsOnVideo array with the given list.
            val list = effects.filterIsInstance<TimedEffectParams>()
            val json = list.fold(JSONArray()) { acc, effect ->
                acc.put(EffectJsonMapper.ClassEffectJsonMapper.toJson(effect))
            }
            it.put("timedEffectsOnVideo", json)
            it.writeJson(dest)
        }
    }

    fun loadAspect(source: File): AspectSettings? {
        // Missing key gives null without calling the mapper.
        val aspect = source.readJsonLocked().optJSONObject("aspect")
        return if (aspect != null) {
            AspectSettingsSerializer.fromJson(aspect)
        } else {
            null
        }
    }

    fun loadCameraRecordings(source: File): List<String> {
        val urls = source
            .readJsonLocked()
            .optJSONArray("cameraRecordings")
            ?.let { RecordingsJsonMapper.collectEffects(it) }
        // Missing cameraRecordings key yields an empty list rather than null.
        return urls.orEmpty()
    }

    fun loadCameraTrack(source: File): SerializableCameraTrackParams? {
        val cameraTrack = source.readJsonLocked().optJSONObject("cameraTrack")
        return if (cameraTrack != null) {
            TrackDataJsonMapper.fromJson(cameraTrack)
        } else {
            null
        }
    }

    fun loadEditorEffects(source: File): SerializedEditorEffects {
        val json = source.readJsonLocked()
        val color = json.optJSONObject("colorOnVideo")
        // Read as an object, not a number, since VolumeJsonMapper stores volume as a JSON object.
        val volume = json.optJSONObject("volume")
        // Each missing array is read as empty, so a new or empty file yields no effects of that
        // kind.
        val textEffects = (json.optJSONArray("textOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.TextEffectJsonMapper.fromJson(it) }
        val stickerEffects = (json.optJSONArray("gifOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.StickerEffectJsonMapper.fromJson(it) }
        val pixelateEffects = (json.optJSONArray("pixelateOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.ImageEffectJsonMapper.fromJson(it) }
        val musicEffects = (json.optJSONArray("musicOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.SourceEffectJsonMapper.fromJson(it) }
        val timedEffects = (json.optJSONArray("timedEffectsOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.ClassEffectJsonMapper.fromJson(it) }

        return SerializedEditorEffects(
            color = color?.let {
                ColorJsonMapper.fromJson(it)
            },
            videoVolume = volume?.let {
                VolumeJsonMapper.fromJson(it)
            } ?: 1.0f,
            musicEffects = musicEffects,
            objectEffects = textEffects + stickerEffects + pixelateEffects,
            visualEffects = timedEffects
        )
    }

    fun loadEditorParams(dest: File): VideoParams? {
        val json = dest.readJsonLocked()
        val editor = json.optJSONObject("editor")
        return if (editor != null) {
            EditorJsonMapper.fromJson(editor)
        } else {
            null
        }
    }

    fun loadEntryPoint(source: File): String? {
        // Null when the entryPoint key is missing or is not a JSON object.
        return source.readJsonLocked().optJSONObject("entryPoint")?.let {
            EntryPointJsonMapper.getName(it)
        }
    }

    fun loadMusicEffects(source: File): List<MusicEffectParams> {
        val effects = (source.readJsonLocked().optJSONArray("musicOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.SourceEffectJsonMapper.fromJson(it) }

        return effects
    }

    fun loadPixelateEffects(source: File): List<VisualEffectParams.PixelateEffectParams> {
        val effects = (source.readJsonLocked().optJSONArray("pixelateOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.ImageEffectJsonMapper.fromJson(it) }

        return effects
    }

    fun loadTrimmer(dest: File): VideoParams? {
        val trimmer = dest.readJsonLocked().optJSONObject("trimmer")
        return if (trimmer != null) {
            TrimmerJsonMapper.fromJson(trimmer)
        } else {
            null
        }
    }

    /**
     * Every stored effect kind is returned as its EffectParams, grouped by kind in this order:
     * text, sticker, music, timed, pixelate.
     */
    fun loadAllObjectEffects(source: File): List<EffectParams> {
        val json = source.readJsonLocked()
        val textEffects = (json.optJSONArray("textOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.TextEffectJsonMapper.fromJson(it) }
        val stickerEffects = (json.optJSONArray("gifOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.StickerEffectJsonMapper.fromJson(it) }
        val musicEffects = (json.optJSONArray("musicOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.SourceEffectJsonMapper.fromJson(it) }
        val videoEffects = (json.optJSONArray("timedEffectsOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.ClassEffectJsonMapper.fromJson(it) }
        val imageEffects = (json.optJSONArray("pixelateOnVideo") ?: JSONArray())
            .let { EffectJsonMapper.ImageEffectJsonMapper.fromJson(it) }

        return textEffects + stickerEffects + musicEffects + videoEffects + imageEffects
    }

    /**
     * Runs updaterBlock on the current file contents while holding the permit; the block is
     * responsible for calling writeJson itself.
     */
    private fun updateJsonLocked(file: File, updaterBlock: (JSONObject) -> Unit) {
        try {
            // If the thread is interrupted while waiting, the update is dropped after logging and
            // the block never runs.
            semaphore.acquire()
        } catch (e: InterruptedException) {
            Log.w("SessionJsonSerializer", e)
            return
        }
        try {
            // Uses the unlocked readJson because the permit is already held here and
            // readJsonLocked would wait on it forever.
            updaterBlock(file.readJson())
        } catch (e: Exception) {
            Log.w("SessionJsonSerializer", e)
        } finally {
            // Released in finally so a failing block cannot leave the permit taken and block every
            // later call.
            semaphore.release()
        }
    }

    /**
     * Replaces one top-level key and rewrites the file in a single locked update.
     */
    private fun File.putAndWrite(
        key: String,
        value: Any?
    ) {
        updateJsonLocked(this) {
            it.putValue(key, value)

            it.writeJson(this)
        }
    }

    private fun JSONObject.writeJson(dest: File) {
        try {
            // Mode rw creates the file if missing; setLength(0) truncates first so a shorter
            // document leaves no old bytes behind.
            RandomAccessFile(dest, "rw").use { file ->
                file.setLength(0)
                // Indents with two spaces; Kotlin's toByteArray encodes as UTF-8.
                val bytes = this.toString(2).toByteArray()

                file.writeBytesSafely(bytes)
            }
        } catch (e: IOException) {
            // Only IOException is caught here; anything else reaches updateJsonLocked's handler.
            Log.e("SessionJsonSerializer", "Can not serialize session", e)
        }
    }

    private fun JSONObject.putValue(key: String, value: Any?) {
        // In org.json, putting a null value removes the key instead of storing a JSON null.
        put(key, value)
    }

    /**
     * Expects the caller to hold the permit; a missing or empty file yields an empty object.
     */
    private fun File.readJson() = try {
        if (exists() && length() > 0L) {
            JSONObject(this.readText())
        } else {
            JSONObject()
        }
    } catch (e: JSONException) {
        Log.w("SessionJsonSerializer", e)
        JSONObject()
    }

    private fun File.readJsonLocked(): JSONObject {
        // Acquired outside the try, so an InterruptedException here reaches the caller, and the
        // permit is only released once it was actually taken.
        semaphore.acquire()
        // Same parsing as readJson, but the permit is held only for the file read, and mapping is
        // done by the caller afterwards.
        return try {
            if (exists() && length() > 0L) {
                JSONObject(this.readText())
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            Log.w("SessionJsonSerializer", e)
            JSONObject()
        } finally {
            semaphore.release()
        }
    }
}
