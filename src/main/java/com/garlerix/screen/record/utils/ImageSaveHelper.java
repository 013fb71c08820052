package com.garlerix.screen.record.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dream.era.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes bitmaps to files.
 */
public class ImageSaveHelper {

    /**
     * Saves the bitmap as PNG when the path ends in .png, else as JPEG, creating the parent
     * directory. False for a null bitmap, an empty path or a failed write.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean written = bitmap.compress(format, 100, out);
            out.flush();
            return written;
        } catch (Throwable e) {
            Logger.e("ImageSaveHelper", "saveBitmap() " + path + ": " + e.getLocalizedMessage());
            return false;
        }
    }
}
