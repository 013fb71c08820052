/*
 * Resolves a content URI to the path stored in its MediaStore DATA column, reading the first row
 * of the query.
 */
package com.garlerix.screen.record.feature

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

/**
 * 铃声设置相关
 */
object RingtoneHelper {

    fun getPathFromUri(contentResolver: ContentResolver, uri: Uri?): String {
        //先通过URI查询真实路径
        val columns = arrayOf(MediaStore.Audio.Media.DATA)
        // The uri and the cursor are both force-unwrapped, so a null for either throws
        // NullPointerException.
        var cursor: Cursor = contentResolver.query(uri!!, columns, null, null, null)!!
        var sound = try {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(columns[0]))
        } finally {
            // The cursor is closed even when reading fails.
            cursor.close()
        }
        return sound
    }
}
