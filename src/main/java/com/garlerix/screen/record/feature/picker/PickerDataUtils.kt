/*
 * Builds VideoInfo lists for the picker categories, which are named by localized resource strings.
 * allTypes and importTypes are filled once, when the object is first used. The same init block
 * then starts one ThreadPlus task per import category that calls loadVideoInfos. The result lists
 * are local, so the tasks keep nothing; the background-music task does trigger the one-time asset
 * copy. loadVideoInfos chooses its source by comparing the category with fresh getString results.
 * indexOfType and getTypeList let callers map names to positions and choose a list.
 */
package com.garlerix.screen.record.feature.picker

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.FileUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import java.io.File
import java.util.Locale

/**
 * 数据获取、管理
 */
object PickerDataUtils {
    /**
     * 所有分类
     */
    val allTypes: ArrayList<String> = ArrayList()

    /**
     * 导入音频时使用的分类
     */
    val importTypes: ArrayList<String> = ArrayList()

    /**
     * Volatile makes a write from one thread visible to readers on other threads.
     */
    @Volatile
    var initialized: Boolean = false

    internal val loadingMap: MutableMap<String, Int> = HashMap()

    internal val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Categories are compared as strings. Callers should pass names taken from these lists or from
     * the same resources, or they get an empty list.
     */
    init {

        // This order fixes indexOfType results: audio_list_count 0, phone_file_count 1,
        // background_music_format 2, wei_xin_count 3, qq_count 4.
        allTypes.add(UIUtils.getString(R.string.audio_list_count))

        allTypes.add(UIUtils.getString(R.string.phone_file_count))

        allTypes.add(UIUtils.getString(R.string.background_music_format))
        allTypes.add(UIUtils.getString(R.string.wei_xin_count))
        allTypes.add(UIUtils.getString(R.string.qq_count))

        // importTypes is allTypes without its first entry, so its index i is index i + 1 in
        // allTypes.
        importTypes.add(UIUtils.getString(R.string.phone_file_count))
        importTypes.add(UIUtils.getString(R.string.background_music_format))

        importTypes.add(UIUtils.getString(R.string.wei_xin_count))
        importTypes.add(UIUtils.getString(R.string.qq_count))


        if (!this.initialized) {
            this.initialized = true
            // Four tasks start here. The wei_xin_count and qq_count tasks reach no branch in
            // loadVideoInfos, so they get empty lists.
            for (type in importTypes) {
                val typeName: String = type!!
                val list = ArrayList<VideoInfo?>()
                ThreadPlus.execute {
                    list.addAll(loadVideoInfos(typeName, null))
                }
            }
        }
    }


    /**
     * 同步获取某分类的 VideoInfo 列表
     * 未知分类返回空列表
     */
    fun loadVideoInfos(type: String?, keyword: String?): ArrayList<VideoInfo> {
        // Every branch returns this list. A category that matches no branch, including null,
        // returns it empty.
        val result = ArrayList<VideoInfo>()
        if (type == UIUtils.getString(R.string.background_music_format)) {
            val context: Context = XBApplication.getApplication()

            // ── 第一步：首次调用才将 Assets 文件拷贝到 background 目录，后续直接跳过
            if (!AudioPickerUtils.assetsCopied) {
                // The flag is set before copying, so a copy that fails partway is not retried in
                // this process.
                AudioPickerUtils.assetsCopied = true
                try {
                    // Each asset under background_music is copied into the background folder,
                    // unless a regular file of that name is already there.
                    val assetFiles = context.getResources().getAssets().list("background_music")
                    if (assetFiles != null) {
                        for (fileName in assetFiles) {
                            if (fileName == null) {
                                continue
                            }
                            val destFile =
                                File(AudioFileUtil.getBackgroundDir(context), fileName)
                            // 目标文件已存在则跳过拷贝，避免重复 IO
                            if (destFile.exists() && destFile.isFile()) {
                                continue
                            }
                            IOUtils.copyAssetFile(
                                context, "background_music/" + fileName, destFile.getAbsolutePath()
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // Any error ends the copy loop. The folder is still listed below, so files
                    // copied so far still appear.
                    e.printStackTrace()
                }
            }

            val data = ArrayList<VideoInfo>()
            // Per java.io.File, listFiles returns null when the path is not a readable directory;
            // that case yields an empty result.
            val files: Array<File>? = AudioFileUtil.getBackgroundDir(context).listFiles()
            if (files == null) {
                Logger.warn("AudioPickerUtils", "getBackgroundMusicList() 没有数据 return")
            } else {
                // The keyword is matched case-insensitively against the whole absolute path, not
                // only the file name. For example, keyword "Rain" keeps any file whose path
                // contains "rain".
                for (file in files) {
                    // keyword 过滤
                    if (!TextUtils.isEmpty(keyword) && !file.getAbsolutePath().lowercase(Locale.ROOT)
                        .contains(keyword!!.lowercase(Locale.ROOT))
                    ) {
                        continue
                    }
                    // A file for which getAudioInfo returns null is left out.
                    val info: VideoInfo? = VideoDataUtils.getAudioInfo(file.getAbsolutePath())
                    info?.let { data.add(it) }
                }
            }
            result.addAll(data)
            return result
        }

        if (type == UIUtils.getString(R.string.phone_file_count)) {
            val context: Context = XBApplication.getApplication()
            val data = ArrayList<VideoInfo>()
            var cursor: Cursor? = null
            try {
                // 构造查询：date_modified DESC 按修改时间倒序
                if (TextUtils.isEmpty(keyword)) {
                    // Without a keyword, every MediaStore audio row is read, newest modified
                    // first.
                    cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                    )
                } else {
                    // The keyword is bound as a LIKE argument on DISPLAY_NAME only. A % or _
                    // inside the keyword acts as a wildcard.
                    cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME + " LIKE ?",
                        arrayOf("%" + keyword + "%"),
                        MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                    )
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A null path makes the File constructor throw. The catch below then ends
                        // the loop, and the rows gathered so far are still returned.
                        val path: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                        // 仅保留文件存在的条目
                        if (!File(path).exists()) {
                            continue
                        }

                        val displayName: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                        val album: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                        val artist: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                        val size: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                        val duration: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                        val id: Int =
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                        val dateModified: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
                        val dateAdded: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED))
                        val videoInfo = VideoInfo()
                        videoInfo.title = IOUtils.getFileName(path, false)
                        videoInfo.filePath = path
                        videoInfo.durationMs = duration
                        videoInfo.sizeBytes = size
                        videoInfo.format = IOUtils.getFileExtension(path, false)

                        videoInfo.dateModified = dateAdded

                        videoInfo.dateAdded = FileUtils.getCreateTime(path)
                        data.add(videoInfo)
                    }
                }
            } catch (e: Exception) {
                // On any exception, entries already added to data are kept and returned after the
                // cursor is closed.
                e.printStackTrace()
            } finally {
                // The finally block closes the cursor on success and on failure.
                cursor?.close()
            }
            result.addAll(data)
            return result
        }
        // Recorded items come from VideoDataUtils, limited to NOT_DELETE status and filtered by
        // the same keyword.
        if (type == UIUtils.getString(R.string.audio_list_count)) {
            val video = VideoDataUtils.getVideoListByFile(
                XBApplication.getApplication(), VideoDataUtils.VideoStatus.NOT_DELETE, keyword
            )
            result.addAll(video)
        }
        return result
    }

    /**
     * 返回 type 在 allTypes 列表中的索引，未找到返回 -1
     */
    fun indexOfType(type: String?): Int {
        // This is a linear search by string equality over allTypes only. For example, the
        // phone_file_count string returns 1. Null or any unknown name returns -1.
        for (i in allTypes.indices) {
            if (allTypes.get(i) == type) {
                return i
            }
        }
        return -1
    }

    /**
     * 获取指定场景的分类列表
     * @param toolsType "audio_import" → 返回 importTypes；否则返回 allTypes
     */
    fun getTypeList(toolsType: String): ArrayList<String> {
        // Returns the shared list itself, not a copy. Any change a caller makes is seen by every
        // later caller.
        return if (toolsType == "audio_import") importTypes else allTypes
    }
}
