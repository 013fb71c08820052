/*
 * Copies an existing file into a public folder and asks the media scanner to index the copy. Each
 * save method checks the path, the context and that the source exists, then creates the target
 * folder. It renames on a name clash with IOUtils.getUniquePath, copies with IOUtils.copyFile, and
 * broadcasts MEDIA_SCANNER_SCAN_FILE only when the copy returns 0.
 */
package com.garlerix.screen.record.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class FileSaveHelper {

    static {
        final ArrayList<String> videoSuffixList = new ArrayList<String>();
        videoSuffixList.add("mp4");
        videoSuffixList.add("3gp");
        videoSuffixList.add("mpeg");
        videoSuffixList.add("avi");
        videoSuffixList.add("mov");
        videoSuffixList.add("wmv");
        videoSuffixList.add("vob");
        videoSuffixList.add("m4v");
        videoSuffixList.add("webm");
        videoSuffixList.add("rmvb");
        videoSuffixList.add("mkv");
        videoSuffixList.add("f4v");
        videoSuffixList.add("flv");
    }

    /**
     * Target folder is ARecorder under the public Music directory. The method returns true only
     * after a copy that returned 0 and the scan broadcast; an empty path, null context, missing
     * source, other copy result or any Throwable gives false.
     */
    public static boolean saveToMusicDir(final Context context, final String s) {
        boolean b = false;
        if (!TextUtils.isEmpty(s) && context != null) {
            final File file = new File(s);
            if (file.exists()) {
                try {
                    final String string = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/ARecorder/";
                    final File file2 = new File(string);
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    File file3 = new File(string, "" + file.getName());
                    // A clash never overwrites: the copy goes to the unique path returned for the
                    // clashing name.
                    if (file3.exists()) {
                        final String g = IOUtils.getUniquePath(file3.getAbsolutePath());
                        Logger.d("VideoSaveHelper", "文件存在，使用新名称：" + g);
                        file3 = new File(g);
                    }
                    if (IOUtils.copyFile(file, file3, false) == 0) {
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file3)));
                        b = true;
                    }
                }
                catch (Throwable t) {
                    Logger.e("VideoSaveHelper", t.getLocalizedMessage(), t);
                    b = false;
                }
            }
        }
        return b;
    }

    /**
     * Same flow as saveToMusicDir, but the folder comes from
     * StorageCompat.Companion.getSaveDirPath.
     */
    public static boolean saveToStorageDir(final Context context, final String s) {
        boolean b = false;
        if (!TextUtils.isEmpty(s) && context != null) {
            final File file = new File(s);
            if (file.exists()) {
                try {
                    final String a = StorageCompat.Companion.getSaveDirPath(context);
                    final File file2 = new File(a);
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    File file3 = new File(a, "" + file.getName());
                    if (file3.exists()) {
                        final String g = IOUtils.getUniquePath(file3.getAbsolutePath());
                        Logger.d("VideoSaveHelper", "文件存在，使用新名称：" + g);
                        file3 = new File(g);
                    }
                    if (IOUtils.copyFile(file, file3, false) == 0) {
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file3)));
                        b = true;
                    }
                }
                catch (Throwable t) {
                    Logger.e("VideoSaveHelper", t.getLocalizedMessage(), t);
                    b = false;
                }
            }
        }
        return b;
    }


}
