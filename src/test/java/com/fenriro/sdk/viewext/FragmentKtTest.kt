/*
 * Checks the popBackStackByTag extension on a FragmentManager holding three fragments, each pushed
 * by a replace and added to the back stack under its own tag. A tag that is not on the stack
 * returns false and changes nothing. Popping the middle tag returns true and removes that entry
 * along with the one above it.
 */
package com.fenriro.sdk.viewext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentKtTest {

    @Test
    fun popBackStackByTagTakesTheTaggedScreenAndThoseAboveIt() {
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        for (tag in listOf("CameraFragment", "EditorFragment", "TextOnVideoFragment")) {
            fragments.beginTransaction().replace(android.R.id.content, Fragment(), tag).addToBackStack(tag).commit()
            // Running each transaction at once puts all three entries on the stack before any pop.
            fragments.executePendingTransactions()
        }

        assertFalse(fragments.popBackStackByTag("GalleryFragment"))
        assertTrue(fragments.popBackStackByTag("EditorFragment"))

        // Three entries minus EditorFragment and the TextOnVideoFragment above it leaves one, and
        // the CameraFragment is shown again.
        assertEquals(1, fragments.backStackEntryCount)
        assertEquals("CameraFragment", fragments.findFragmentById(android.R.id.content)?.tag)
    }
}
