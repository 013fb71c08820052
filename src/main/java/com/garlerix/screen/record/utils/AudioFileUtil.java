/*
 * Resolves the app's working folders for recordings, transcripts and generated media under one
 * storage root, creating each folder on demand. Every directory getter appends its fixed sub-path
 * to getRootPath. getRootPath prefers the storage chosen in StorageUtil and falls back to the
 * app's external Movies folder. Transcript helpers map an audio path to a .txt file in the
 * text-recognize folder, and appendTextToFile and copyTranscript build on that mapping.
 */
package com.garlerix.screen.record.utils;

import app.text.StringLogUtils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.feature.storage.StorageBean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioFileUtil {
    /**
     * Each constant is built by StringLogUtils.joinThree and appended directly to the root path,
     * so it must begin with a separator.
     */
    public static final String PCM_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/pcm/");
    public static final String WAV_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/wav/");
    public static final String BACKGROUND_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/background/");
    public static final String EDIT_TEMP_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/edit/temp/");
    public static final String TEXT_RECOGNIZE_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/text/recognize/");
    public static final String TEXT_TEMP_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/text/temp/");
    public static final String GENERATE_IMAGE_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/generate/img/");
    public static final String GENERATE_VIDEO_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/generate/video/");
    public static final String EXTRACT_VIDEO_DIR = StringLogUtils.joinThree("/", "iAudioRecorder", "/extract/video/");

    public static void copyTranscript(final Context context, final String sourcePath, final String targetPath) {
        // Source and target transcripts are both resolved through getTextFile. Nothing is copied
        // when the source can't be resolved.
        final File srcFile = AudioFileUtil.getTextFile(context, sourcePath);
        if (srcFile != null) {
            IOUtils.copyFile(srcFile, AudioFileUtil.getTextFile(context, targetPath), false);
        }
    }

    public static long getPcmDirSize(final Application application) {
        // The total is the sum of the lengths of the direct entries of the pcm folder; it does not
        // descend into subfolders.
        final File pcmDir = AudioFileUtil.getPcmDir(application);
        long nBytesUsed = 0L;
        try {
            if (pcmDir.exists()) {
                final File[] listFiles = pcmDir.listFiles();
                // An entry whose length read fails is skipped. If the listing itself fails, the
                // outer catch returns the total so far, 0.
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    try {
                        nBytesUsed += listFiles[i].length();
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
        return nBytesUsed;
    }

    public static File getTextFile(final Context context, final String s) {
        File file = null;
        if (context == null || TextUtils.isEmpty(s)) {
            file = null;
        }
        else {
            try {
                // The transcript name is derived from the audio path by IOUtils.getFileName, plus
                // ".txt", in the text-recognize folder. Null is returned for a null context, an
                // empty path, or an exception.
                file = new File(getTextRecognizeDir(context), IOUtils.getFileName(s, true) + ".txt");
            }
            catch (Throwable t) {
                t.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    public static File getBackgroundDir(final Context context) {
        File file = null;
        try {
            // mkdirs' result is ignored, so the returned File may not exist; null comes back only
            // when an exception is thrown.
            final File file2 = new File(getRootPath(context) + BACKGROUND_DIR);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return file;
    }

    public static File getEditTempDir(final Context context) {
        File file = null;
        // Unlike getBackgroundDir and getWavDir, the root path is computed outside the try here,
        // so an exception from getRootPath reaches the caller. The same holds for the
        // extract-video, generate-video, pcm, text-recognize and text-temp getters.
        final String string = getRootPath(context) + EDIT_TEMP_DIR;
        try {
            final File file2 = new File(string);
            file = file2;
            if (!file2.exists()) {
                file2.mkdirs();
                file = file2;
            }
        }
        catch (Throwable t) {
            // This getter alone maps an exception to null without printing it.
            file = null;
        }
        return file;
    }

    public static File getExtractVideoDir(final Context context) {
        final String string = getRootPath(context) + EXTRACT_VIDEO_DIR;
        File file = null;
        try {
            final File file2 = new File(string);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {}
        return file;
    }

    public static File getGenerateVideoDir(final Context context) {
        final String string = getRootPath(context) + GENERATE_VIDEO_DIR;
        File file = null;
        try {
            final File file2 = new File(string);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {}
        return file;
    }

    public static File getPcmDir(final Application application) {
        File file = null;
        final String string = getRootPath(application) + PCM_DIR;
        try {
            final File file2 = new File(string);
            file = file2;
            if (!file2.exists()) {
                file2.mkdirs();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return file;
    }

    public static File getTextRecognizeDir(final Context context) {
        File file = null;
        final String string = getRootPath(context) + TEXT_RECOGNIZE_DIR;
        try {
            final File file2 = new File(string);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return file;
    }

    public static File getTextTempDir(final Context context) {
        File file = null;
        final String string = getRootPath(context) + TEXT_TEMP_DIR;
        try {
            final File file2 = new File(string);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return file;
    }

    public static File getWavDir(final Context context) {
        File file = null;
        try {
            final File file2 = new File(getRootPath(context) + WAV_DIR);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            file = file2;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return file;
    }

    public static String getRootPath(final Context context) {
        final StorageBean currentStorage = StorageUtil.getCurrentStorage(context);
        // A storage entry with an empty path is treated as absent and falls through to the
        // app-specific external Movies folder.
        if (currentStorage != null && !TextUtils.isEmpty(currentStorage.getPath())) {
            return new File(currentStorage.getPath()).getAbsolutePath();
        }
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }


    /**
     * s is the text and s2 is the base file name. The method returns false when either is empty or
     * an IOException occurs; any other exception reaches the caller.
     */
    public static boolean appendTextToFile(final Context context, final String s, String s2) {
        boolean b = false;
        if (TextUtils.isEmpty(s2) || TextUtils.isEmpty(s)) {
            b = false;
        }
        else {
            // The line ending "\r\n" is joined after the text, so each call adds one line. For
            // example, s2 "rec1" targets the file formed by joining "rec1" with ".txt".
            s2 = StringLogUtils.joinTwo(s2, ".txt");
            final String joinTwo = StringLogUtils.joinTwo(s, "\r\n");
            try {
                final File file = new File(getTextRecognizeDir(context), s2);
                if (!file.exists()) {
                    Logger.d("AudioFileUtil", "创建文件: " + file.getAbsolutePath());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // Mode "rwd" makes each write reach storage synchronously. Seeking to the current
                // length turns the write into an append.
                final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
                try {
                    randomAccessFile.seek(file.length());
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    randomAccessFile.write(joinTwo.getBytes());
                }
                finally {
                    randomAccessFile.close();
                }
                b = true;
            }
            catch (IOException ex) {
                Logger.d("AudioFileUtil", "写入错误: " + ex.toString());
                b = false;
            }
        }
        return b;
    }
}
