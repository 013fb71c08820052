package com.dream.era.media.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert

/**
 * 书签数据库操作
 */
@Dao
interface BookmarkDao {
    /**
     * 插入或更新书签，返回行 id
     */
    @Upsert
    fun insert(bookmark: Bookmark): Long

    /**
     * 文件的全部书签，按位置升序
     */
    @Query("select * from Bookmark where pathName=:pathName ORDER BY positionMs ASC")
    fun findByPathName(pathName: String?): List<Bookmark>

    /**
     * 按 id 删除书签，返回删除的行数
     */
    @Delete
    fun delete(vararg bookmark: Bookmark): Int
}
