/*
 * Converts a list of drafts, plus the index of the current one, to and from JSON. Each draft's
 * parent is stored only as the parent's creation timestamp. Reading takes three steps: one pass
 * parses every draft keyed by timestamp, a second pass records each parent timestamp, and
 * linkDraft then attaches the parents recursively, reusing drafts it has already linked. Any
 * failure while reading gives an empty result with index -1.
 */
package com.fenriro.sdk.ve.flow.draft

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.extensions.getLongOrNull
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * currentIndex is kept exactly as read or given, and nothing here checks it against the size of
 * available.
 */
internal class Drafts(val currentIndex: Int, val available: List<Draft>) {

    companion object DraftsSerializer {

        private fun draftToJson(draft: Draft): JSONObject {
            val mappedJson = mapOf(
                "name" to draft.name,
                "preview" to draft.preview.uri.toString(),
                "preview_rotation" to draft.preview.rotation.name,
                "created_at" to draft.creationTimestampMs,
                "dir" to draft.dir.absolutePath,
                "parent" to draft.parent?.creationTimestampMs
            )

            return JSONObject(mappedJson)
        }

        // "preview_rotation" may be missing, in which case ROTATION_0 is used
        private fun draftFromJson(obj: JSONObject): Draft {
            // The parent is left null here and is filled in by fromJson once every draft has been
            // read.
            return Draft(
                obj.getString("name"),
                obj.getLong("created_at"),
                Draft.Preview(
                    Uri.parse(obj.getString("preview")),
                    Rotation.valueOf(obj.optString("preview_rotation", Rotation.ROTATION_0.name))
                ),
                File(obj.getString("dir")),
                null
            )
        }

        fun fromJson(json: JSONObject): Drafts {
            return try {
                val relations = mutableMapOf<Long, Draft>()
                val parents = mutableMapOf<Long, Long?>()

                val arr = json.getJSONArray("available")
                for(i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val draft = draftFromJson(obj)
                    // Drafts sharing a timestamp collapse into one: the later entry wins but keeps
                    // the first entry's place in insertion order.
                    relations[draft.creationTimestampMs] = draft
                }

                for(i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val draftCreatedAt = obj.getLong("created_at")
                    val parent: Long? = obj.getLongOrNull("parent")
                    // A missing or unknown parent timestamp yields a null parent.
                    parents[draftCreatedAt] = parent
                }

                // The snapshot lets the loop walk the keys while overwriting relations; replacing
                // existing keys keeps their order, so the result follows the JSON array.
                val unlinked = relations.toMap()
                val linked = mutableMapOf<Long, Draft>()
                for (key in unlinked.keys) {
                    linkDraft(key, parents, unlinked, linked)?.let { relations[key] = it }
                }

                Drafts(json.getInt("current"), relations.values.toList())
            } catch (e: Throwable) {
                Drafts(-1, emptyList())
            }
        }

        private fun linkDraft(
            createdAt: Long,
            parents: Map<Long, Long?>,
            unlinked: Map<Long, Draft>,
            linked: MutableMap<Long, Draft>
        ): Draft? {
            // Example: with A(100, no parent) and B(200, parent 100), linkDraft(200) recurses into
            // 100, caches the linked A, and returns a copy of B whose parent is that A; the later
            // call for 100 returns the cached A.
            linked[createdAt]?.let { return it }
            val draft = unlinked[createdAt] ?: return null
            val parent = parents[createdAt]?.let { linkDraft(it, parents, unlinked, linked) }
            return draft.copy(parent = parent).also { linked[createdAt] = it }
        }

        fun toJson(drafts: Drafts): JSONObject {
            val arr = JSONArray()
            drafts.available.forEach {
                arr.put(draftToJson(it))
            }

            val mappedJson = mapOf(
                "current" to drafts.currentIndex,
                "available" to arr
            )

            return JSONObject(mappedJson)
        }
    }
}
