/*
 * Carries the result of a screenshot as a success flag plus a Bitmap. Both can be replaced after
 * construction through the setters.
 */
package com.garlerix.screen.record.event;

import android.graphics.Bitmap;

/**
 * Description: 截图结果
 */
public class ScreenshotEvent {
    private Bitmap mBitmap;
    private boolean mIsSuccess;

    /**
     * The flag and the bitmap are stored as given, without being checked against each other.
     */
    public ScreenshotEvent(boolean isSuccess, Bitmap bitmap) {
        this.mIsSuccess = isSuccess;
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }
}
