/*
 * Room schema declaration with the one Bookmark entity at version 1; bookmarkDao is implemented by
 * the generated AudioRoomDatabase_Impl.
 */
package com.dream.era.media.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * 音频数据库（xb_audio_recorder_db），Room 在运行时加载生成的 AudioRoomDatabase_Impl
 */
@Database(entities = [Bookmark::class], version = 1, exportSchema = false)
abstract class AudioRoomDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
}
