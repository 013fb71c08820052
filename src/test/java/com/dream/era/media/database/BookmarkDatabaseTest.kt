/*
 * Runs AudioDatabaseManager's bookmark calls against a real Room database under Robolectric, after
 * CommonManager.init supplies the context. Every query goes through io. io submits the block to a
 * new single-thread executor and blocks on its Future, so database work leaves the main thread
 * while the test stays sequential. The checks cover listing order, rename by a repeated insert, a
 * single delete through the DAO, and the background delete of one path's bookmarks.
 */
package com.dream.era.media.database

import androidx.test.core.app.ApplicationProvider
import com.dream.era.common.manager.CommonManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Bookmarks of a recording (job 9): stored, listed, renamed and deleted in xb_audio_recorder_db. */
@RunWith(RobolectricTestRunner::class)
class BookmarkDatabaseTest {

    /** Room refuses queries on the main thread, as the app's callers know. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    @Test
    fun bookmarksAreStoredListedRenamedAndDeleted() {
        CommonManager.init(ApplicationProvider.getApplicationContext(), null)
        val path = "/storage/emulated/0/iAudioRecorder/wav/rec 1.mp3"
        // late is inserted first, with 3000 and last argument 1L; early comes second, with 1000
        // and 2L.
        val late = Bookmark(path, "", 101L, 3000L, 1L)
        val early = Bookmark(path, "intro", 102L, 1000L, 2L)
        io {
            AudioDatabaseManager.insertBookmark(late)
            AudioDatabaseManager.insertBookmark(early)
            AudioDatabaseManager.insertBookmark(Bookmark("/other.mp3", "x", 103L, 500L, 3L))
        }

        var list = io { AudioDatabaseManager.getBookmarkListByPathName(path)!! }
        // The list comes back as 102 then 101. That order follows the 1000/3000 field, not
        // insertion order or the last argument.
        assertEquals(listOf(102L, 101L), list.map { it.id })
        assertEquals("intro", list[0].mark)

        // renaming saves the same row again
        late.mark = "chorus"
        // An insert of an existing row replaces it. The list stays two long, in the same order,
        // with the new mark.
        io { AudioDatabaseManager.insertBookmark(late) }
        list = io { AudioDatabaseManager.getBookmarkListByPathName(path)!! }
        assertEquals(listOf("intro", "chorus"), list.map { it.mark })

        // The DAO's delete returns the number of rows removed: 1 for the one matching bookmark.
        assertEquals(1, io { AudioDatabaseManager.bookmarkDaoHolder.value.delete(early) })
        assertEquals(listOf(101L), io { AudioDatabaseManager.getBookmarkListByPathName(path)!! }.map { it.id })

        // deleting a file's bookmarks runs in the background
        AudioDatabaseManager.deleteBookmarkListByPathName(path)
        // Polls for up to ten seconds, since the delete runs on another thread and gives no
        // callback here.
        val end = System.currentTimeMillis() + 10_000
        while (io { AudioDatabaseManager.getBookmarkListByPathName(path)!! }.isNotEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertTrue(io { AudioDatabaseManager.getBookmarkListByPathName(path)!! }.isEmpty())
        // Only bookmarks of the given path are removed; the one under /other.mp3 stays.
        assertEquals(1, io { AudioDatabaseManager.getBookmarkListByPathName("/other.mp3")!! }.size)
    }
}
