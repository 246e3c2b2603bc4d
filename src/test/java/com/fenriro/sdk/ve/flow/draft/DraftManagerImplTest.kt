/*
 * Checks that drafts persist on disk. One DraftManagerImpl saves a renamed copy of its current
 * draft under a temporary root. A second manager opened on the same root must then list exactly
 * that draft and make it current.
 */
package com.fenriro.sdk.ve.flow.draft

import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.decode.GifMaker
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DraftManagerImplTest {

    private fun open(root: File): DraftManagerImpl {
        val context = RuntimeEnvironment.getApplication()
        // Both lazy sessions throw if they are evaluated, so any save or restore path that reaches
        // a camera or editor session fails the test.
        return DraftManagerImpl(
            root, UriConverter(), DraftNameGenerator(),
            lazy { error("no camera session") }, lazy { error("no editor session") },
            GifMaker(FFmpegExecutor(context)), context
        )
    }

    @Test
    fun aSavedDraftIsRestoredByTheNextManager() {
        val root = Files.createTempDirectory("drafts").toFile()
        val first = open(root)
        // Renaming the draft makes it differ from a fresh default draft, so the restore check
        // cannot pass on an empty new draft.
        val saved = first.observeCurrentDraft().value.copy(name = "Kept")
        first.save(saved)

        val restored = open(root)
        assertEquals(listOf(saved), restored.observeDrafts().value)
        assertEquals(saved, restored.observeCurrentDraft().value)
    }
}
