/*
 * Implements DraftRepository in memory for tests. all is a StateFlow of the draft list, and
 * current holds the draft in use, which starts as the first of the count drafts made at
 * construction with timestamps 1 to count. With a count of 0, first() throws.
 */
package com.fenriro.sdk.gallery

import android.content.Context
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.FileStorage
import com.fenriro.sdk.core.data.SessionDirectories
import com.fenriro.sdk.core.data.UriConverter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/**
 * Draft storage for the tests while DraftManagerImpl (ve/flow) waits in pending: the drafts live
 * in memory, each with its own directory under the app's files.
 */
class TestDrafts(context: Context, count: Int = 1) : DraftRepository {
    private val root = File(context.filesDir, "sessions")
    val all = MutableStateFlow((1..count).map { draft(it.toLong()) })
    private val current = MutableStateFlow(all.value.first())

    /**
     * The draft is named "Draft " plus the timestamp, and its directory, under sessions and named
     * after the timestamp, is created at once.
     */
    fun draft(timestamp: Long) =
        Draft("Draft $timestamp", timestamp, Draft.Preview.EMPTY, File(root, "$timestamp").apply { mkdirs() }, null)

    /**
     * Without a root directory, storage goes into the current draft's directory.
     */
    override fun createStorage(rootDir: File?): FileStorage = SessionDirectories(UriConverter(), rootDir ?: current.value.dir)
    override fun observeDrafts(): StateFlow<List<Draft>> = all
    override fun observeCurrentDraft(): StateFlow<Draft> = current
    /**
     * A null draft leaves the current draft unchanged.
     */
    override fun setCurrentDraft(draft: Draft?) { draft?.let { current.value = it } }
    override fun getCurrentDraft(): Draft? = current.value
    /**
     * Drops any draft with the same timestamp and appends the given one at the end, so saving
     * replaces an existing draft and moves it last.
     */
    override fun save(draft: Draft) { all.value = all.value.filterNot { it.hasSameTimestamp(draft) } + draft }
    override fun copy(draft: Draft?): Draft = error("not used")
    var usedEffectPaths: List<String> = emptyList()
    override fun setUsedEffects(paths: List<String>) { usedEffectPaths = paths }
    /**
     * With a null draft the filter keeps every entry, so nothing is deleted.
     */
    override fun delete(draft: Draft?) { all.value = all.value.filterNot { draft != null && it.hasSameTimestamp(draft) } }
}
