/*
 * Sends a share link to the backend through a Retrofit ApiService and reports the result to an
 * optional listener. extractLink runs the call synchronously with execute(), so the caller's
 * thread waits for the response. The body's string form is read as JSON with code, msg and data
 * fields. Only code 200 with non-empty data is parsed by Gson into LinkExtractionData and passed
 * to onExtractionSuccess. Other outcomes, including thrown errors, end in onExtractionFailed with
 * a message.
 */
package com.dream.era.global.cn.network

import android.text.TextUtils
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 链接提取管理类
 * 功能：
 * 1. 提供链接提取接口
 * 2. 处理提取结果和异常回调
 */
class LinkExtractionManager {


    companion object {
        private val TAG = "LinkExtractionManager"

        // 单例模式
        @Volatile
        internal var instance: LinkExtractionManager? = LinkExtractionManager()

        /**
         * 分享链接提取接口
         * @param shareLink 分享链接
         */
        fun extractLink(shareLink: String, listener: ILinkExtractionListener?) {
            try {
                val mApiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService::class.java)

                // 构建请求参数
                val requestParam = mapOf("url" to shareLink)

                // A null body leaves result empty, which falls into the request-failed branch.
                val body = mApiService.getVideoRealUrl(requestParam).execute().body()
                var result = ""
                if (body != null) {
                    result = body.toString()
                }
                // 处理响应结果
                if (!TextUtils.isEmpty(result)) {
                    val mObject = JSONObject(result)
                    // A missing code defaults to -1, so it is handled like any non-200 code, and
                    // msg (or empty text) is passed to the listener.
                    val code = mObject.optInt("code", -1)
                    val message = mObject.optString("msg", "")
                    if (code == 200) {
                        val data = mObject.optString("data")
                        if (!TextUtils.isEmpty(data)) {
                            val response = Gson().fromJson(data, LinkExtractionData::class.java)
                            listener?.onExtractionSuccess(response!!)
                            Logger.d(TAG, "链接提取成功")
                        } else {
                            listener?.onExtractionFailed("返回数据为空")
                        }
                    } else {
                        listener?.onExtractionFailed(message)
                    }
                } else {
                    listener?.onExtractionFailed("请求失败")
                    Logger.e(TAG, "链接提取失败，返回数据错误")
                }
            } catch (th: Throwable) {
                // Network errors, JSON errors and Gson errors all land here, reported with
                // localizedMessage, which may be null.
                Logger.e(TAG, "链接提取异常: ${th.localizedMessage}")
                listener?.onExtractionFailed("请求异常: ${th.localizedMessage}")
            }
        }

    }

}
