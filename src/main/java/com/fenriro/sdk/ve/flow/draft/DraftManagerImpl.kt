/*
 * Keeps the draft list and the current draft in two state flows, mirrors both into sessions.json
 * under the sessions directory, and gives each draft its own directory named by its creation
 * timestamp. Each change updates the in-memory flows first and then calls saveSessions, which
 * rewrites the whole file. Switching drafts reads the camera's recorded chunks for the draft being
 * left, then deletes it if nothing was recorded or saves it with a cover preview, which is made as
 * a GIF on an IO coroutine. Drafts are matched by creation timestamp, so an updated copy replaces
 * the older instance.
 */
package com.fenriro.sdk.ve.flow.draft

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.FileStorage
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionDirectories
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.extensions.getFilePath
import com.fenriro.sdk.core.extensions.replaceContents
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.extensions.writeBytesSafely
import com.fenriro.sdk.decode.FFmpegException
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.resources2.StringIds
import com.fenriro.sdk.veui.data.EditorStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Stack

internal class DraftManagerImpl(
    rootStorageDir: File,
    private val uriHelper: UriConverter,
    private val draftNameProvider: DurationFormatter,
    private val cameraSession: Lazy<CameraStorage>,
    private val editorSession: Lazy<EditorStorage>,
    private val gifMaker: GifMaker,
    private val context: Context
) : DraftRepository {

    private companion object {
        private const val SESSIONS_DIR_NAME = "sessions"
        private const val DRAFT_PREVIEW_NAME = "draft_preview.gif"
        private const val USED_EFFECTS_NAME = "used_effects.txt"

        private const val TAG = "SessionManager"
    }

    private val sessionsDir: File = File(rootStorageDir, SESSIONS_DIR_NAME).also {
        it.mkdirs()
    }
    /**
     * Created empty when missing, so readSessions then gets an empty text, fails to parse it and
     * falls back to an empty JSON object.
     */
    private val sessionsFile: File = File(sessionsDir, "sessions.json").apply {
        if (!exists()) createNewFile()
    }
    /**
     * Runs only the GIF cover work started in getDraftCover.
     */
    private val scope = CoroutineScope(AppDispatchers.getIoDispatcher())
    private val draftsState = MutableStateFlow<List<Draft>>(emptyList())
    private val currentDraftState: MutableStateFlow<Draft>

    /**
     * No drafts read means first launch: one new draft is made and becomes current. createDraft
     * sees the still empty list, so its name has no "(n)" suffix.
     */
    init {
        val draftsSerialized = readSessions()
        val isFirstLaunch = draftsSerialized.available.isEmpty()
        val currentDraft: Draft
        val drafts: List<Draft>
        if (isFirstLaunch) {
            currentDraft = createDraft()
            drafts = listOf(currentDraft)
        } else {
            // Trusts the stored index to be within the stored list.
            currentDraft = draftsSerialized.available[draftsSerialized.currentIndex]
            drafts = draftsSerialized.available
        }

        draftsState.value = drafts
        currentDraftState = MutableStateFlow(currentDraft)

        if (isFirstLaunch) {
            // Persists the new draft right away, so the next launch reads it back instead of
            // creating another.
            saveSessions() // save serialized empty or new draft
        }
    }

    /**
     * A null argument copies the current draft. The new draft gets a fresh timestamp and
     * directory, is appended and saved before the project file is rewritten.
     */
    override fun copy(draft: Draft?): Draft {
        val draft = draft ?: currentDraftState.value
        val new = createDraft(draft)
        draft.dir.copyRecursively(new.dir)
        draftsState.value += new
        saveSessions()

        // rewrite the paths inside the copied project file to point to the new draft
        val currentDraft = currentDraftState.value
        // The current draft is switched to the copy only around getCacheDirectory, so the project
        // file is looked up while the copy is current; note that setCurrentDraft may save or
        // delete the draft it leaves.
        setCurrentDraft(new)
        val projectFile = editorSession.value.getCacheDirectory()
        setCurrentDraft(currentDraft)
        val projectText = projectFile.readText()
        // Paths are replaced in JSON-escaped form, matching how they are stored inside the project
        // text.
        projectFile.writeText(
            projectText.replace(
                quoteJson(draft.dir.absolutePath),
                quoteJson(new.dir.absolutePath)
            )
        )
        // Looks the copy up in the list again, returning the instance now stored there.
        return draftsState.value.first { newDraft -> newDraft.hasSameTimestamp(new) }
    }

    // null dir means the current draft's dir
    override fun createStorage(dir: File?): FileStorage {
        // Single-entry cache: repeated calls for the same absolute path return the same
        // SessionDirectories; a call for another path replaces the entry.
        val cache = cachedSource
        val dir = dir ?: currentDraftState.value.dir
        return if (cache != null && cache.first.absolutePath == dir.absolutePath) {
            cache.second
        } else {
            SessionDirectories(uriHelper, dir).also {
                cachedSource = dir to it
            }
        }
    }

    override fun observeDrafts(): StateFlow<List<Draft>> = draftsState.asStateFlow()

    override fun observeCurrentDraft(): StateFlow<Draft> = currentDraftState.asStateFlow()

    /**
     * Does nothing for null, for the draft that is already current, or for a draft not in the
     * list.
     */
    override fun setCurrentDraft(draft: Draft?) {
        draft ?: return
        val previousDraft = currentDraftState.value
        if (previousDraft.hasSameTimestamp(draft)) return
        if (draftsState.value.none { current -> current.hasSameTimestamp(draft) }) return

        // If the draft being left has no recorded video in its top session, it is deleted;
        // otherwise it is saved with a cover taken from its first video record.
        val top = swapCurrentDraft(previousDraft)
        if (isTopEmpty(top)) {
            delete(previousDraft)
        } else {
            save(
                previousDraft.copy(
                    preview = getDraftCover(top)
                )
            )
        }

        draftsState.value
            .firstOrNull { current -> current.hasSameTimestamp(draft) }
            ?.let { next ->
                currentDraftState.value = next
                saveSessions()
            }
    }

    /**
     * Creates a new draft and appends it to the list without making it current or saving the
     * sessions file.
     */
    override fun getCurrentDraft(): Draft {
        val draft = createDraft()
        draftsState.value += draft
        return draft
    }

    /**
     * A null argument deletes the current draft.
     */
    override fun delete(draft: Draft?) {
        val draft = draft ?: currentDraftState.value
        val current = currentDraftState.value

        val draftList = draftsState.value.toMutableList().apply {
            removeAll { it.hasSameTimestamp(draft) }
        }

        // At least one draft always remains: removing the last one adds a fresh draft.
        if (draftList.isEmpty()) {
            draftList.add(createDraft())
        }

        val final = renameDrafts(draftList) // order and names could be changed
        draftList.replaceContents(final)

        // If the deleted draft was the current one - switch to the latest
        val toBeActive = draftList.find { next -> next.hasSameTimestamp(current) } ?: draftList.last()
        currentDraftState.value = toBeActive
        draftsState.value = draftList
        // The file is written before the directory is removed, so the stored list no longer names
        // the draft whose files are being removed.
        saveSessions()

        draft.dir.deleteRecursively()
    }

    // provide in-memory and json file synchronization
    override fun save(draft: Draft) {
        val drafts = draftsState.value
            .map { current -> if (current.hasSameTimestamp(draft)) draft else current }
        val current = currentDraftState.value
        currentDraftState.value = drafts.find { it.hasSameTimestamp(current) } ?: drafts.last()
        draftsState.value = drafts
        saveSessions()
    }

    // One path a line, in the current draft's directory; an earlier list is replaced.
    override fun setUsedEffects(paths: List<String>) {
        File(currentDraftState.value.dir, USED_EFFECTS_NAME).writeText(paths.joinToString("\n"))
    }

    /**
     * Save current session preview in file.
     * @return current session preview. Could be [Draft.Preview.EMPTY].
     */
    private fun getDraftCover(top: Stack<Session>): Draft.Preview {
        // With a file path for the first video record, a GIF is started in the background and its
        // file URI is returned at once, before the GIF is written; without a path, the source URI
        // itself is the preview. Rotation defaults to ROTATION_0 when there is no record.
        val topRecord = getTopRecord(top)
        val originalVideoPreview = topRecord?.sourceUri ?: Uri.EMPTY
        val editedVideoFile = getPreviewFile()

        val editedVideoPreview = originalVideoPreview.getFilePath(context)?.let { path ->
            scope.launch {
                makeInteractiveCover(
                    videoSourcePath = path,
                    result = editedVideoFile
                )
            }
        }

        return if (editedVideoPreview != null) {
            Draft.Preview(
                uri = editedVideoFile.toUri(),
                rotation = topRecord?.rotation ?: Rotation.ROTATION_0
            )
        } else {
            Draft.Preview(
                uri = originalVideoPreview,
                rotation = topRecord?.rotation ?: Rotation.ROTATION_0
            )
        }
    }

    private fun getTopRecord(top: Stack<Session>): MediaInfo? {
        return top
            .takeIf { stack -> stack.isNotEmpty() }
            ?.peek()
            ?.videoRecords
            ?.firstOrNull()
    }

    /**
     * An empty stack counts as empty, as does a top session without video records.
     */
    private fun isTopEmpty(top: Stack<Session>): Boolean {
        return if (top.isNotEmpty()) top.peek().videoRecords.isEmpty() else true
    }

    private fun quoteJson(path: String): String {
        // JSONObject.quote escapes the text and adds surrounding quotes; only the quotes are
        // stripped.
        return JSONObject.quote(path).removeSurrounding("\"")
    }

    private fun readSessions(): Drafts {
        val json = try {
            JSONObject(sessionsFile.readText())
        } catch (e: JSONException) {
            Log.w(TAG, e)
            JSONObject()
        }
        return Drafts.fromJson(json)
    }

    /**
     * Makes the given draft current only while the camera storage reads its recorded chunks, then
     * restores the previous value.
     */
    private fun swapCurrentDraft(draft: Draft): Stack<Session> {
        val previous = currentDraftState.value
        currentDraftState.value = draft
        val top = cameraSession.value.getRecordedChunks()
        currentDraftState.value = previous
        return top
    }

    /**
     * Sorts by creation time; each draft is renamed from the first index entries of the list
     * passed in and its own timestamp.
     */
    private fun renameDrafts(drafts: List<Draft>): List<Draft> {
        return drafts.sortedBy { it.creationTimestampMs }
            .mapIndexed { index, draft ->
                val previousDrafts = drafts
                    .take(index)
                draft.copy(
                    name = draftNameProvider.format(previousDrafts, draft.creationTimestampMs)
                )
            }
    }

    /**
     * The directory is only named here, under sessions/<timestamp>, and is not created.
     */
    private fun createDraft(draft: Draft? = null): Draft {
        val creationTimestamp = System.currentTimeMillis()
        val name = draftNameProvider.format(
            // current timestamp + all previous timestamps
            draftsState.value,
            creationTimestamp
        )
        val preview = Draft.Preview.EMPTY
        return Draft(name, creationTimestamp, preview, File(sessionsDir, creationTimestamp.toString()), draft)
    }

    private fun getPreviewFile(): File = File(editorSession.value.getOutputDirectory(), DRAFT_PREVIEW_NAME)

    private var cachedSource: Pair<File, FileStorage>? = null // createStorage cache

    /**
     * Stores the index of the current draft, found by timestamp, or -1 if it is not in the list.
     */
    private fun saveSessions() {
        val current = currentDraftState.value
        val drafts = draftsState.value
        val currentDraftIndex = drafts.indexOfFirst { it.hasSameTimestamp(current) }
        val sessions = Drafts(currentDraftIndex, draftsState.value)
        val draftsSerialized = Drafts.toJson(sessions)
        try {
            RandomAccessFile(sessionsFile, "rw").use { stream ->
                stream.setLength(0)
                stream.writeBytesSafely(draftsSerialized.toString().toByteArray())
            }
        } catch (e: IOException) {
            // A write failure is only logged; the in-memory state keeps the change.
            Log.e(TAG, "Can not serialize session", e)
        }
    }

    /**
     * Makes a GIF preview from the video into [result].
     *
     * @return true if the GIF was made; otherwise false
     */
    private fun makeInteractiveCover(videoSourcePath: String, result: File): Boolean {
        val gifParams = GifMaker.Params(
            destFile = result,
        )

        return try {
            gifMaker.makeGif(videoSourcePath, gifParams)
        } catch (exc: FFmpegException) {
            // On an FFmpeg error, a toast is shown on the main dispatcher and false is returned.
            Log.e(TAG, "Error compressed Native Libs. Look documentation", exc)

            CoroutineScope(AppDispatchers.getMainDispatcher()).launch {
                context.showToast(context.getString(StringIds.internal_error))
            }
            false
        }
    }
}
