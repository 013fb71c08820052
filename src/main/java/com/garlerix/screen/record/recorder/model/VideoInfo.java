/*
 * Holds the metadata of one recorded video (path, byte size, duration, dimensions, format, dates)
 * plus list state such as selection and an error flag, and supplies its cover image.
 * loadFirstFrame fills framePath through VideoDataUtils, moving off the main thread when needed.
 * bindImage2 later reads framePath and loads that file into an ImageView with Glide, so a cover
 * only appears once framePath has been set. getCachedSize and getFormatUpper derive values from
 * the stored fields.
 */
package com.garlerix.screen.record.recorder.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.api.IGetImageCallback;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.sound.record.R;

import java.io.File;

/**
 * 视频信息类
 */
public class VideoInfo {


    /**
     * 原始文件名
     */
    public String title;

    /**
     * The file's time (its last-modified time, or the media store's added date). Lists show it as
     * the date.
     */
    public long dateModified;

    /**
     * Path of the video file; loadFirstFrame passes it to VideoDataUtils to find the cover.
     */
    public String filePath;

    /**
     * 视频宽度
     */
    public int width;

    /**
     * 视频高度
     */
    public int height;

    /**
     * 视频旋转角度
     */
    public int rotation;

    /**
     * 视频时长 ms
     */
    public long durationMs;

    /**
     * 视频首帧帧图路径
     */
    public String framePath;

    /**
     * 文件格式
     */
    public String format;

    /**
     * 视频创建时间
     */
    public long dateAdded;

    /**
     * The file's length in bytes; lists show it as the size.
     */
    public long sizeBytes;

    /**
     * 当前文件是否为错误的文件。默认 false
     */
    public boolean isError;

    /**
     * Checked in a list that allows picking several recordings.
     */
    public boolean selected;

    /**
     * 是否为仅剩余的一个
     */
    public boolean isLastOne;

    /**
     * 缓存的大小
     */
    public int cachedSize = -1;

    /**
     * 加载视频封面 bitmap
     */
    public void loadFirstFrame(final Context context, final IGetImageCallback callback) {
        // On the main thread, the lookup moves to a ThreadPlus worker and the method returns at
        // once, so the callback then runs on that worker thread, not the main thread. Called from
        // any other thread, everything runs synchronously on the caller's thread.
        if (UIUtils.isMainThread()) {
            // 主线程中切到子线程获取首帧
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    // framePath is only assigned when getBitmap2 returns non-null; otherwise it
                    // keeps its previous value.
                    if (VideoDataUtils.getBitmap2(context, filePath) != null) {
                        Logger.d("VideoInfo", "loadBitmap() 进行获取首帧图片成功，赋值图片路径。");
                        framePath = VideoDataUtils.getCoverImagePath(context, filePath);
                    }
                    // The callback fires whether or not a frame was found, so it signals
                    // completion rather than success; listeners need to check framePath
                    // themselves.
                    if (callback != null) {
                        callback.onImageAvailable();
                    }
                }
            });
        } else {
            if (VideoDataUtils.getBitmap2(context, this.filePath) != null) {
                Logger.d("VideoInfo", "loadBitmap() 进行获取首帧图片成功，赋值图片路径。");
                this.framePath = VideoDataUtils.getCoverImagePath(context, this.filePath);
            }
            if (callback != null) {
                callback.onImageAvailable();
            }
        }
    }

    /**
     * 获取缓存大小，按 宽 * 16 * 高 计算
     */
    public int getCachedSize() {
        // A stored value of zero or less counts as not yet computed, so with width or height 0 it
        // is recomputed on every call. Example: 720 x 1280 gives 720 * 16 * 1280 = 14,745,600. The
        // product uses int arithmetic and wraps past Integer.MAX_VALUE.
        if (this.cachedSize <= 0) {
            this.cachedSize = this.width * 16 * this.height;
        }
        return this.cachedSize;
    }

    /**
     * 获取格式化的大写格式
     */
    public String getFormatUpper() {
        // A null or empty format yields ""; otherwise "mp4" becomes "MP4", using the default
        // locale's upper-casing.
        if (!TextUtils.isEmpty(this.format)) {
            return this.format.toUpperCase();
        }
        return "";
    }

    /**
     * 绑定图片
     */
    public void bindImage2(Context context, ImageView imageView, int widthDp, int heightDp) {
        if (context == null || imageView == null) {
            Logger.d("VideoInfo", "bindImage() called; 参数为空 return");
            return;
        }

        // Glide gets the application context, so the request follows the application's lifecycle
        // rather than that of the screen holding imageView.
        Context context2 = context.getApplicationContext();
        if (this.isError) {
            Logger.d("VideoInfo", "bindImage() 错误图片");
            imageView.setImageDrawable(context2.getResources().getDrawable(R.drawable.ic_error_cover));
        } else {
            // With an empty framePath nothing is loaded, and imageView keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(this.framePath)) {
                Logger.d("VideoInfo", "bindImage() 本地图片，widthDp = " + widthDp + ", heightDp = " + heightDp);

                DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
                // Zero or negative sizes load at the target view's own size; positive sizes take
                // the other branch, which adds a fixed override size.
                if (widthDp <= 0 || heightDp <= 0) {
                    RequestManager requestManager = Glide.with(context2);
                    RequestBuilder requestBuilder = requestManager.load(new File(this.framePath));
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestBuilder.fitCenter()).centerCrop()).skipMemoryCache(true)).diskCacheStrategy(diskCacheStrategy)).into(imageView);
                } else {
                    RequestManager requestManager = Glide.with(context2);
                    RequestBuilder requestBuilder = requestManager.load(new File(this.framePath));
                    int dpH = (int) UIUtils.dp2px(context2, 98.0f);
                    int dpW = (int) UIUtils.dp2px(context2, 73.0f);
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestBuilder.fitCenter())
                            .centerCrop())
                            .skipMemoryCache(true))
                            .diskCacheStrategy(diskCacheStrategy))
                            .apply(new RequestOptions().override(dpH, dpW))).into(imageView);
                }

            } else {
                Logger.d("VideoInfo", "bindImage() 封面图片路径为空了。异常");
            }
        }
    }
}
