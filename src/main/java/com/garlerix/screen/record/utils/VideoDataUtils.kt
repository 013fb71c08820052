/*
 * Builds the app's recording list from the files in AudioFileUtil.getWavDir and reads media
 * details of each file for display. getVideoListByFile sorts the directory and drops the file
 * XBCodecHelper is writing. It deletes, through deleteVideo, files whose ClearCacheManager
 * deletion mark is more than seven days old, filters the rest by status and name, and turns each
 * remaining path into a VideoInfo through getAudioInfo. getAudioInfo stores audio values in
 * VideoInfo fields named for video (sample rate in width, channel count in height, bitrate in
 * cachedSize), and formatAudioInfo reads them back that way. Cover images are cached as name.jpg
 * files in ScrUtils.getCoverDir, and preloadVideoList runs one background scan, publishes it in
 * videoList, sets preloadDone and posts an UpdateVideoEvent.
 */
package com.garlerix.screen.record.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.FileUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.database.AudioDatabaseManager
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.screen.record.feature.cache.ClearCacheManager
import com.garlerix.screen.record.recorder.helper.XBCodecHelper
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Arrays
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object VideoDataUtils {
    private const val TAG = "VideoDataUtils"

    /**
     * Selects files by their ClearCacheManager deletion mark: ALL ignores the mark, ONLY_DELETE
     * keeps only marked files and NOT_DELETE keeps only unmarked ones. Marked files past the
     * seven-day limit are deleted under every status.
     */
    enum class VideoStatus {
        ALL, ONLY_DELETE, NOT_DELETE
    }

    /**
     * Set to true only at the end of the background scan in preloadVideoList, after videoList is
     * assigned. Because the field is volatile, a thread that reads true also sees that list.
     */
    @JvmField
    @Volatile
    var preloadDone = false

    /**
     * Replaced with a new list by preloadVideoList rather than changed in place, so a reader
     * holding the old reference keeps a consistent list.
     */
    @JvmField
    var videoList: List<VideoInfo> = ArrayList()

    /**
     * Returns an empty list when the directory can't be listed. Files that are skipped are left
     * out, not reported, and a file that is deleted for expiry is never returned, whatever the
     * status.
     */
    @JvmStatic
    fun getVideoListByFile(context: Context, status: VideoStatus, filterWord: String?): ArrayList<VideoInfo> {
        Logger.d(TAG, "getVideoListByFile() called;")
        val list = ArrayList<VideoInfo>()
        val startTime = System.currentTimeMillis()
        val dataDirFile = AudioFileUtil.getWavDir(context)
        val files = dataDirFile.listFiles()
        // listFiles gives null when the directory is missing or unreadable, and an empty array
        // when it has no files; both end with an empty list.
        if (files == null) {
            Logger.warn(TAG, "getVideoByFile() 没有数据 return")
            return list
        }
        val getListTime = System.currentTimeMillis()
        Logger.d(TAG, "getVideoByFile() 获取文件list耗时: ${getListTime - startTime}")

        // The result keeps this FileOrderComparator order, because files are appended one by one
        // in the loop below.
        Arrays.sort(files, FileOrderComparator())
        val sortTime = System.currentTimeMillis()
        Logger.d(TAG, "getVideoByFile() 排序耗时: ${sortTime - getListTime}")

        for (file in files) {
            if (file == null) {
                Logger.d(TAG, "getVideoListByFile() 文件为空，continue")
                continue
            }

            val uri = file.absolutePath
            // Skipping the path currently being recorded keeps a half-written file out of the list
            // and out of the deletion step.
            if (TextUtils.isEmpty(uri) || uri.equals(XBCodecHelper.getInstance().outputPath)) {
                Logger.d(TAG, "getVideoListByFile() uri 为空，或者为正在录制的文件，continue")
                continue
            }

            // The map value is the time of marking in milliseconds. For example, a file marked at
            // T is still listed at T + 604800000 and is deleted once the clock passes that value.
            // A mark with no value in the map never expires here.
            if (ClearCacheManager.containsPath(uri) && ClearCacheManager.cachePathMap[uri] != null) {
                // 7天过期
                if (System.currentTimeMillis() > ClearCacheManager.cachePathMap[uri]!!.toLong() + 604800000L) {
                    Logger.d(TAG, "getVideoListByFile() 删除的文件，且过期了，执行删除")
                    ClearCacheManager.removePath(uri)
                    deleteVideo(context, uri)
                    continue
                }
            }

            // ALL applies no filter at this point, so both marked and unmarked files go on to the
            // name filter.
            if (status == VideoStatus.ALL) {
                Logger.d(TAG, "getVideoListByFile() 所有，包含错误的")
            }

            if (status == VideoStatus.NOT_DELETE) {
                Logger.d(TAG, "getVideoListByFile() 不包含删除的")
                if (ClearCacheManager.containsPath(uri)) {
                    Logger.d(TAG, "getVideoListByFile() 为删除文件，continue")
                    continue
                }
            }

            if (status == VideoStatus.ONLY_DELETE) {
                Logger.d(TAG, "getVideoListByFile() 只取删除的")
                if (!ClearCacheManager.containsPath(uri)) {
                    Logger.d(TAG, "getVideoListByFile() 不是删除文件，continue")
                    continue
                }
            }

            val displayName = IOUtils.getFileName(uri, true)
            // A null or empty filterWord keeps every file. Otherwise the match is case-sensitive,
            // so "Rec" keeps "Rec_1.m4a" but not "rec_1.m4a".
            if (!(TextUtils.isEmpty(filterWord) || displayName.contains(filterWord!!))) {
                Logger.d(TAG, "getVideoListByFile() 关键词过滤掉了，continue")
                continue
            }

            // getAudioInfo returns null only when its empty-path check fails. Unreadable media
            // still gives a VideoInfo with path, title and size, so such files stay in the list.
            val info = getAudioInfo(uri)
            if (info != null) {
                list.add(info)
            }
        }

        val videoTime = System.currentTimeMillis()
        Logger.d(TAG, "getVideoByFile() 获取videoList耗时: ${videoTime - sortTime}")
        Logger.d(TAG, "getVideoByFile() 总耗时: ${videoTime - startTime}")
        return list
    }

    /**
     * The recordings on storage now, newest first, without the ones marked deleted.
     */
    @JvmStatic
    fun getData(): ArrayList<VideoInfo> {
        return getVideoListByFile(CommonManager.appContext, VideoStatus.NOT_DELETE, null)
    }

    /**
     * The recordings whose title contains keyword (case-sensitive, as the file-name filter of
     * getVideoListByFile), in list order. An empty keyword keeps them all.
     */
    @JvmStatic
    fun search(list: List<VideoInfo>, keyword: String?): List<VideoInfo> {
        if (TextUtils.isEmpty(keyword)) {
            return list
        }
        return list.filter { it.title?.contains(keyword!!) == true }
    }

    /**
     * Each media value is read in its own try, so a missing key leaves only that field at its
     * default. VideoInfo.width holds the sample rate in Hz, height the channel count and
     * cachedSize the bitrate.
     */
    @JvmStatic
    @JvmOverloads
    fun getAudioInfo(filePath: String?): VideoInfo? {
        if (RecordHelper2.logAndCheckEmpty("getAudioInfoByPath() called; filePath = ", filePath, TAG, filePath)) return null
        val info = VideoInfo()
        info.filePath = filePath
        info.title = IOUtils.getFileName(filePath, false)
        info.sizeBytes = File(filePath).length()

        val mediaExtractor = MediaExtractor()
        var mediaFormat: MediaFormat? = null
        try {
            mediaExtractor.setDataSource(filePath)
            val trackCount = mediaExtractor.trackCount
            // Takes the first track whose MIME type starts with "audio/". If none does,
            // mediaFormat stays on the last track's format, and with zero tracks it stays null, so
            // every read below throws and is caught.
            for (index in 0 until trackCount) {
                mediaFormat = mediaExtractor.getTrackFormat(index)
                if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    mediaExtractor.selectTrack(index)
                    break
                }
            }
            try {
                val sampleRate = mediaFormat!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                info.width = sampleRate
            }catch (e :Throwable){
                e.printStackTrace()
            }

            try {
                val channelCount = mediaFormat!!.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                info.height = channelCount
            }catch (e :Throwable){
                e.printStackTrace()
            }

            try {
                val bitrate = mediaFormat!!.getInteger(MediaFormat.KEY_BIT_RATE)
                info.cachedSize = bitrate
            }catch (e :Throwable){
                e.printStackTrace()
            }
            try {
                // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds:
                // 5,000,000 becomes 5000.
                val duration = mediaFormat!!.getLong(MediaFormat.KEY_DURATION)/1000
                info.durationMs = duration
            }catch (e :Throwable){
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Logger.d(TAG, e.localizedMessage)
        } finally {
            try {
                mediaExtractor.release()
            } catch (t: Throwable) {
                Logger.e(TAG, t.localizedMessage, t)
            }
        }

        // These run even when the extractor failed above, so format and dates come from the file
        // itself. dateAdded gets the same last-modified time as dateModified.
        try {
            info.format = IOUtils.getFileExtension(filePath,false)
        }catch (e :Throwable){
            e.printStackTrace()
        }
        try {
            val lastModified = FileUtils.getLastModified(filePath)
            info.dateModified = lastModified
            info.dateAdded = lastModified
        }catch (e :Throwable){
            e.printStackTrace()
        }

        return info
    }

    @JvmStatic
    fun formatAudioInfo(audioInfo: VideoInfo?): String {
        // A null input gives an empty string.
        var audioInfo = audioInfo ?: return ""
        // The arguments must stay in the order of the placeholders in R.string.audio_info. For
        // example, width 44100 shows as 44.1 and cachedSize 128000 as 128. The double-channel
        // label appears only when height is above 1, so an unread count of 0 shows as single
        // channel.
        return String.format(UIUtils.getString(R.string.audio_info),
            audioInfo.title, DateUtils.formatDuration(audioInfo.durationMs),
            ScrUtils.formatFileSize(audioInfo.sizeBytes), audioInfo.getFormatUpper(),
            UIUtils.getString(if ((audioInfo.height > 1)) R.string.double_audio_channel else R.string.single_audio_channel),
            String.format(UIUtils.getString(R.string.format_sample_rate), ScrUtils.formatFloat((audioInfo.width / 1000f))),
            String.format(UIUtils.getString(R.string.format_bite_rate), ScrUtils.formatFloat(audioInfo.getCachedSize() / 1000f)),
            audioInfo.filePath)
    }

    @JvmStatic
    @Synchronized
    fun getBitmap2(context: Context?, filePath: String?): Bitmap? {
        if (TextUtils.isEmpty(filePath)) return null
        val file = File(filePath)
        if (!file.exists()) return null

        val fileName = file.name
        var bitmap: Bitmap? = null
        // The cached cover is named after the full file name plus ".jpg", so "a.m4a" looks for
        // "a.m4a.jpg". With a null context this lookup is skipped.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            val coverFile = ScrUtils.getCoverDir(context)
            val imageFile = File(coverFile, "$fileName.jpg")
            bitmap = if (coverFile.exists() && imageFile.exists()) {
                BitmapFactory.decodeFile(imageFile.absolutePath)
            } else {
                null
            }
        }

        if (bitmap != null) {
            return bitmap
        }

        Logger.d(TAG, "getBitmap() 通过名称没有取到，执行耗时取首帧图片")
        val countDownLatch = CountDownLatch(1)
        // A one-element array lets the worker lambda hand its Bitmap back. The latch countDown and
        // await make that write visible to this thread when the worker finishes within the wait.
        val outputBm = arrayOf<Bitmap?>(null)
        ThreadPlus.execute {
            outputBm[0] = getVideoThumbnail2(filePath)
            if (outputBm[0] != null) {
                val coverFile = ScrUtils.getCoverDir(context)
                if (!coverFile.exists()) {
                    coverFile.mkdirs()
                }
                // The frame is saved under the same name the lookup above uses, so the next call
                // for this file takes the fast path.
                val coverImagePath = File(coverFile, "${file.name}.jpg")
                val saveResult = ImageSaveHelper.saveBitmap(coverImagePath.absolutePath, outputBm[0])
                Logger.d(TAG, "getBitmap() 取到首帧图片，保存结果：$saveResult")
            }
            Logger.d(TAG, "getBitmap() 获取完毕，结束线程")
            countDownLatch.countDown()
        }
        try {
            // await gives up after 3000 ms without cancelling the worker. On timeout this call
            // returns null, while the worker may still finish later and write the cover file.
            countDownLatch.await(3000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        Logger.d(TAG, "getBitmap() 返回bm is null ? ${outputBm[0] == null}")
        return outputBm[0]
    }

    /**
     * 通过文件名获取封面图路径，并且判断存在
     */
    @JvmStatic
    fun getCoverImagePath(context: Context?, filePath: String?): String {
        // Returns the absolute cover path only when the file exists, and "" for an empty path, a
        // null context, an empty name or a missing cover. Callers must therefore check for an
        // empty string.
        if (TextUtils.isEmpty(filePath) || context == null) return ""
        val fileName = IOUtils.getFileName(filePath, true)
        if (RecordHelper2.logAndCheckEmpty("getCoverImagePathCheckExists() called; name = ", fileName, TAG, fileName)) return ""

        val coverDirFile = ScrUtils.getCoverDir(context)
        val coverImageFile = File(coverDirFile, "$fileName.jpg")
        return if (coverImageFile.exists()) ("${coverImageFile.absolutePath}") else ""
    }

    /**
     * Returns null only on the empty-path check. Any other failure returns a VideoInfo with
     * isError set, and the finally block still releases the retriever on the early returns.
     */
    @JvmStatic
    fun getVideoInfo2(mContext: Activity?, mUri: String?): VideoInfo? {
        if (RecordHelper2.logAndCheckEmpty("getVideoInfoIgnoreError() called; mUri = ", mUri, TAG, mUri)) return null
        val info = VideoInfo()
        info.filePath = mUri
        info.title = IOUtils.getFileName(mUri, false)
        info.sizeBytes = File(mUri).length()

        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(mUri)
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            if (!TextUtils.isEmpty(videoWidth)) {
                try {
                    info.rotation = videoWidth!!.toInt()
                } catch (t: Throwable) {
                    Logger.e(TAG, t.localizedMessage, t)
                }
            }
            val videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            if (!TextUtils.isEmpty(videoHeight)) {
                try {
                    videoHeight!!.toInt()
                } catch (t: Throwable) {
                    Logger.e(TAG, t.localizedMessage, t)
                }
            }
            // Parsing through Float accepts values written with a decimal point, such as
            // "128000.0", before they are cut down to an Int.
            val bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
            if (!TextUtils.isEmpty(bitrate)) {
                try {
                    info.cachedSize = bitrate!!.toFloat().toInt()
                } catch (t: Throwable) {
                    Logger.e(TAG, t.localizedMessage, t)
                }
            }
            val captureFramerate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
            if (!TextUtils.isEmpty(captureFramerate)) {
                try {
                    captureFramerate!!.toFloat()
                } catch (t: Throwable) {
                    Logger.e(TAG, t.localizedMessage, t)
                }
            }
            info.format = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            // A date that can't be parsed, or parses to 0 or less, falls back to the file's
            // last-modified time.
            var modifyTime = DateUtils.parseDate(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE))
            if (modifyTime <= 0) {
                modifyTime = FileUtils.getLastModified(mUri)
            }
            info.dateModified = modifyTime

            var lDuration: Long = 0
            try {
                if (!TextUtils.isEmpty(duration)) {
                    lDuration = duration!!.toLong()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.e(TAG, "${e.localizedMessage}；duration: $duration",e)
            }
            // A missing, unparsable or zero duration all end here with lDuration below 1, so the
            // entry is flagged as an error and durationMs stays at its default.
            if (lDuration < 1) {
                Logger.d(TAG, "getVideoInfo() 时长小于1，标记异常，返回")
                info.isError = true
                return info
            }
            info.durationMs = lDuration

            mediaMetadataRetriever.setDataSource(mContext, Uri.fromFile(File(mUri)))
        } catch (e: Exception) {
            Logger.warn("TAG", "MediaMetadataRetriever exception $e")
            info.isError = true
            return info
        } finally {
            try {
                mediaMetadataRetriever.release()
            } catch (e: Throwable) {
                Logger.e(TAG, e.localizedMessage, e)
            }
        }
        return info
    }

    /**
     * Returns true when there is nothing to delete: an empty path, a null context or a missing
     * file. The related text file and bookmarks are cleared only when the main file exists.
     */
    @JvmStatic
    fun deleteVideo(context: Context?, filePath: String?): Boolean {
        if (TextUtils.isEmpty(filePath) || context == null) return true
        return try {
            val videoFile = File(filePath)
            if (!videoFile.exists()) return true
            val result = videoFile.delete()
            AudioFileUtil.getTextFile(context, filePath)?.delete()//删除对应的文本
            AudioDatabaseManager.deleteBookmarkListByPathName(filePath!!)
            // The result reflects only the main file's deletion; the outcome of deleting the text
            // file and the bookmarks doesn't change it.
            result
        } catch (t: Throwable) {
            Logger.e(TAG, t.localizedMessage, t)
            false
        }
    }

    /**
     * Returns null for an empty or missing path, for any exception, or when the retriever yields
     * no frame.
     */
    @JvmStatic
    fun getVideoThumbnail2(filePath: String?): Bitmap? {
        if (TextUtils.isEmpty(filePath)) return null
        return try {
            val f = File(filePath)
            if (!f.exists()) return null
            Logger.d(TAG, "getVideoThumbnail() called; 获取高清模式封面图。开始")
            val s = System.currentTimeMillis()
            val retriever = MediaMetadataRetriever()
            // getFrameAtTime is called without a time, so the frame position is left to the
            // retriever. The retriever is released in finally even when setDataSource throws, and
            // that exception is then caught below.
            val fpatValue = try {
                retriever.setDataSource(filePath)
                retriever.getFrameAtTime()
            } finally {
                try {
                    retriever.release()
                } catch (t: Throwable) {
                    Logger.e(TAG, t.localizedMessage, t)
                }
            }
            Logger.d(TAG, "getVideoThumbnail() called; 获取成功，图片大小：$fpatValue" + "获取高清模式封面图。结束，耗时：${System.currentTimeMillis() - s}")
            fpatValue
        }catch (e: Throwable) {
            Logger.e(TAG, e.localizedMessage, e)
           null
        }
    }

    private class CoverImageTask : Runnable {
        override fun run() {
            val list = videoList
            synchronized(VideoDataUtils::class.java) {
                Logger.d(TAG, "doLoadCoverImage() list为空，return")
            }
        }
    }

    private class ListCheckTask : Runnable {
        override fun run() {
            val list = videoList
            TextUtils.isEmpty(null)
        }
    }

    /**
     * 预加载列表
     */
    @JvmStatic
    fun preloadVideoList(context: Context) {
        Logger.d(TAG, "tryPreloadVideoList() 预加载视频列表")
        // The flag is checked before the work is scheduled but set only when the scan ends. Calls
        // made while a scan is still running each start another scan, and the last one to finish
        // sets videoList.
        if (preloadDone) {
            Logger.d(TAG, "tryPreloadVideoList() 预取完成，return")
            return
        }
        ThreadPlus.execute(Runnable {
            val s = System.currentTimeMillis()
            // An empty filter word keeps every unmarked file, the same as null.
            val list = getVideoListByFile(context,VideoStatus.NOT_DELETE,"")
            // The list is assigned before the event is posted, so subscribers that handle
            // isPreFetch can read videoList directly.
            videoList = list
            preloadDone = true
            val event = UpdateVideoEvent()
            event.isPreFetch = true
            EventBus.getDefault().post(event)
            Logger.d(TAG, "tryPreloadVideoList() 预取完成，视频大小：${videoList.size}, 耗时：${System.currentTimeMillis() - s}")
        })
    }
}
