/*
 * Saves an image file: ensures the Camera folder exists, builds the file name from the clock, then
 * decodes and writes the bytes, logging I/O errors through Logger.
 */
package com.garlerix.screen.record.utils;

import android.os.Environment;
import android.util.Base64;

import com.dream.era.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveImageRunnable implements Runnable {

    /**
     * Writes garlerix_image_<currentTimeMillis>.jpeg into DCIM/Camera, for example
     * garlerix_image_1700000000000.jpeg. Only IOException is caught.
     */
    @Override
    public void run() {
        // 首先保存图片
        File fileFolder = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                +File.separator + "Camera" + File.separator);
        // mkdir creates only the last folder, so DCIM must already exist. If creation fails,
        // opening the stream throws FileNotFoundException, which the catch logs.
        if (!fileFolder.exists()) { //如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        // Two runs in the same millisecond get the same name, and the later one overwrites the
        // earlier file.
        long dataTake = System.currentTimeMillis();
        String fileName = "garlerix_image" + "_" + dataTake + ".jpeg";
        File file = new File(fileFolder, fileName);
        FileOutputStream fos = null;
        try {
            byte[] bi = Base64.decode((String)null, Base64.DEFAULT);
            fos = new FileOutputStream(file);
            fos.write(bi);
            fos.flush();
        } catch (IOException e) {
            Logger.e("ImageSaveHelper", e.getLocalizedMessage(), e);
            e.printStackTrace();
        } finally {
            try {
                // fos stays null when the stream never opened, so close is guarded; a close
                // failure is logged twice, once by printStackTrace and once by Logger.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("ImageSaveHelper", e.getLocalizedMessage(), e);
            }
        }
    }
}
