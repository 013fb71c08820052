/*
 * Tracks file paths in an ordered map from each path to the time it was added, persisted as one
 * JSON string in SharePrefHelper. The map loads on first use, off the main thread when first
 * touched from it. Entries whose file no longer exists are dropped by posting removals to the main
 * looper. Each add or remove that changes the map rewrites the whole JSON, and containsPath only
 * checks the in-memory map.
 */
package com.garlerix.screen.record.feature.cache

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.UIUtils
import com.google.gson.Gson
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.recorder.model.VideoInfo
import java.io.File

/**
 * 缓存管理
 */
object ClearCacheManager {

    private const val TAG = "ClearCacheManager"
    @JvmField
    internal var cachePathMap = linkedMapOf<String, Double>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /*中间那个map缓存*/
    //1.每次使用的时候添加进去
    //2.已经存在的不能进去
    //3.key为该存储的全路径，value为添加时的时间戳

    /*硬盘存储*/
    //每次写入到SP就是一个对象串

    /*初始化的时候去清理*/
    //从map中获取缓存，判断一下文件是否已经被删除（如果删除了 从缓存中删除对应的对象）

    init {
        // Loading on ThreadPlus means callers on the main thread can briefly see an empty map
        // before it is replaced.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute { loadCache() }
        } else {
            loadCache()
        }
    }

    /**
     * (加载缓存数据)
     */
    fun loadCache() {
        val cachePathList = SharePrefHelper.getInstance().getString("key_cache_path_list", "")
        if (!TextUtils.isEmpty(cachePathList)) {
            try {
                val gson = Gson()
                // Replaces the map object wholesale; if parsing throws, the existing map stays.
                cachePathMap = gson.fromJson(cachePathList, cachePathMap.javaClass)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            val filterList = mutableListOf<String?>()
            //清理一下文件
            for (entry in cachePathMap) {
                try {
                    var file: File? = null
                    // A null or blank key gets no File, so it counts as missing and is queued for
                    // removal.
                    if (entry.key?.any { !it.isWhitespace() } == true) {
                        file = File(entry.key)
                    }
                    if (file != null && file.exists()) {
                        continue
                    }
                    //1.文件不存在，需要从缓存中删除
                    filterList.add(entry.key)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            //需要清理的数据
            if (filterList.isNotEmpty()) {
                // Removals are posted instead of run inside the loop, so the map is not changed
                // while it is being iterated; each removal saves again.
                mainHandler.post {
                    filterList.forEach { removePath(it) }
                }
            }
        }
        RecordHelper2.logWithPrefix("doInit() 获取的大小：", cachePathMap.size, TAG)
    }

    /**
     * 存储当前的缓存列表
     */
    @JvmStatic
    fun saveCache() {
        try {
            val gson = Gson()
            val cachePathList = gson.toJson(cachePathMap)
            SharePrefHelper.getInstance().putString("key_cache_path_list", cachePathList)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 添加一个新的缓存数据
     */
    @JvmStatic
    fun addPath(path: String?) {
        val result = path != null && !cachePathMap.containsKey(path)
        if (result) {
            // An already present path keeps its first timestamp, in milliseconds.
            cachePathMap[path!!] = System.currentTimeMillis().toDouble()
            saveCache()
        }
    }

    /**
     * 批量添加路径
     */
    @JvmStatic
    fun addPaths(pathList: ArrayList<VideoInfo>) {
        pathList.forEach {
            if (!cachePathMap.containsKey(it.filePath)) {
                cachePathMap[it.filePath] = System.currentTimeMillis().toDouble()
            }
        }
        // Saves even when no new path was added.
        saveCache()
    }

    /**
     * 移除一个缓存数据
     */
    @JvmStatic
    fun removePath(path: String?) {
        val result = path != null && cachePathMap.containsKey(path)
        if (result) {
            cachePathMap.remove(path!!)
            saveCache()
        }
    }

    /**
     * 判断是否有缓存文件
     */
    @JvmStatic
    fun containsPath(filePath: String?): Boolean {
        return filePath?.let {
            cachePathMap.containsKey(it)
        } ?: false
    }

}
