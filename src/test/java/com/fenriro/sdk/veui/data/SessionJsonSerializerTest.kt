/*
 * Checks that SessionJsonSerializer.saveObjectEffect keys stored stickers by uuid. Saving a new
 * uuid appends an entry, and saving a known uuid replaces that entry in place. The order in which
 * loadEditorEffects returns the stickers shows both.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.editor.model.VisualEffectParams
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SessionJsonSerializerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every sticker gets the same position and times; only the uuid and the title differ, and the
     * title identifies each saved version after loading.
     */
    private fun sticker(uuid: ParcelUuid, title: String) = VisualEffectParams.StickerEffectParams(
        uuid, ObjectEffectCoordinatesParams(0.5f, 0.5f, 100f, 100f, 1f, 0f),
        1000L, 2000L, 0, 1L, Uri.parse("file:///gif/$title.gif"), title, false, ""
    )

    @Test
    fun savedStickersAreAddedAndAnEditedOneReplacedInTheSessionFile() {
        val session = folder.newFile("session.txt")
        val first = ParcelUuid(UUID.randomUUID())
        val second = ParcelUuid(UUID.randomUUID())

        SessionJsonSerializer.saveObjectEffect(session, sticker(first, "cat"))
        SessionJsonSerializer.saveObjectEffect(session, sticker(second, "dog"))
        // This reuses the first uuid, so fox replaces cat at position 0 and the order is fox, dog
        // rather than dog, fox.
        SessionJsonSerializer.saveObjectEffect(session, sticker(first, "fox"))

        val stored = SessionJsonSerializer.loadEditorEffects(session).objectEffects
            .map { (it as VisualEffectParams.StickerEffectParams).title }
        assertEquals(listOf("fox", "dog"), stored)
    }
}
