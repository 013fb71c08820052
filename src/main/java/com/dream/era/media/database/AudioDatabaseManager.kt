/*
 * Holds a lazily built Room database for audio bookmarks and offers find, insert and
 * delete-by-path helpers over its BookmarkDao. The database is created only on first DAO use, and
 * CommonManager.application must be set by then.
 */
package com.dream.era.media.database

import androidx.room.Room

import com.dream.era.common.manager.CommonManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 音频数据库管理类
 */
object AudioDatabaseManager {

    /**
     * 数据库对象
     */
    private val database: AudioRoomDatabase by lazy {
        // The !! throws if the application is still null. Kotlin's lazy then stays uninitialised
        // and tries again on the next access.
        Room.databaseBuilder(CommonManager.application!!, AudioRoomDatabase::class.java, "xb_audio_recorder_db").build()
    }

    /**
     * 数据库操作对象
     */
    val bookmarkDaoHolder: Lazy<BookmarkDao> = lazy {
        database.bookmarkDao()
    }
    private val bookmarkDao: BookmarkDao by bookmarkDaoHolder

    /**
     * 根据文件路径名称，获取文件对应的数据库数据
     */
    @JvmStatic
    fun getBookmarkListByPathName(pathName: String): List<Bookmark>? {
        return bookmarkDao.findByPathName(pathName)
    }

    /**
     * 插入书签数据
     */
    @JvmStatic
    fun insertBookmark(bookmark: Bookmark): Long {
        return bookmarkDao.insert(bookmark)
    }

    /**
     * 根据文件路径名称删除数据
     */
    @JvmStatic
    fun deleteBookmarkListByPathName(pathNae: String) {
        // Runs on GlobalScope, so this method returns before any rows are removed. A null lookup
        // ends the coroutine with nothing deleted; otherwise each matching bookmark is deleted by
        // its own call.
        GlobalScope.launch {
            val bookmarkList = getBookmarkListByPathName(pathNae) ?: return@launch
            for (bookmark in bookmarkList) {
                bookmarkDao.delete(bookmark)
            }
        }
    }
}
