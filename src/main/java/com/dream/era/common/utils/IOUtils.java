package com.dream.era.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File names, output paths that never overwrite, and plain file operations.
 */
public final class IOUtils {

    private static final String TAG = "IOUtils";

    private IOUtils() {
    }

    /**
     * Name after the last '/', with or without its extension. Null gives "".
     */
    public static String getFileName(String path, boolean withExt) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExt) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * Extension of the file name, e.g. ".mp3" with the dot or "mp3" without; "" when it has none.
     */
    public static String getFileExtension(String path, boolean withDot) {
        String name = getFileName(path, true);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The path itself when nothing is there, else the first free "name(n).ext" beside it.
     */
    public static String getUniquePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String parent = file.getParent();
        String name = getFileName(path, false);
        String ext = getFileExtension(path, true);
        for (int i = 1; ; i++) {
            File candidate = new File(parent, name + "(" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
    }

    /**
     * "dir/name.ext" becomes a free "dir/name{suffix}.ext".
     */
    public static String appendSuffix(String path, String suffix) {
        File parent = new File(path).getParentFile();
        String name = getFileName(path, false) + suffix + getFileExtension(path, true);
        return getUniquePath(new File(parent, name).getAbsolutePath());
    }

    /**
     * Output path named after srcPath with suffix and the extension ext (with its dot), in dir or,
     * when dir is empty, beside the source. With unique set an existing file is never reused.
     */
    public static String buildOutputPath(String srcPath, String dir, String suffix, boolean unique, String ext) {
        File parent = TextUtils.isEmpty(dir) ? new File(srcPath).getParentFile() : new File(dir);
        String path = new File(parent, getFileName(srcPath, false) + suffix + ext).getAbsolutePath();
        return unique ? getUniquePath(path) : path;
    }

    /**
     * Copies src to dst (parent folders are made). Returns 0 on success, -1 when src is missing,
     * -2 on an I/O error. With deleteSource the source is removed after a good copy.
     */
    public static int copyFile(File src, File dst, boolean deleteSource) {
        if (src == null || !src.isFile()) {
            return -1;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        } catch (IOException e) {
            Logger.e(TAG, "copyFile() " + src + " -> " + dst, e);
            return -2;
        }
        if (deleteSource) {
            src.delete();
        }
        return 0;
    }

    /**
     * Path form of the copy with HTTP-style codes like renameFile: 200 on success, 404 when the
     * source is missing, 500 on an I/O error.
     */
    public static int copyFile(String srcPath, String dstPath) {
        int code = copyFile(new File(srcPath), new File(dstPath), false);
        return code == 0 ? 200 : code == -1 ? 404 : 500;
    }

    /**
     * Copies an asset (path relative to the assets root) to destPath.
     */
    public static boolean copyAssetFile(Context context, String assetPath, String destPath) {
        File dst = new File(destPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copyAssetFile() " + assetPath, e);
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. False when nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return file != null && deleteFile(file.getAbsolutePath());
    }

    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    public static void clearDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child.getAbsolutePath());
        }
    }

    /**
     * 200 when renamed, 201 when newPath is taken, 404 when oldPath is missing, 500 when the
     * rename fails.
     */
    public static int renameFile(String oldPath, String newPath) {
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.exists()) {
            return 404;
        }
        if (to.exists()) {
            return 201;
        }
        return from.renameTo(to) ? 200 : 500;
    }

    /**
     * Writes text as UTF-8, replacing the file.
     */
    public static boolean writeText(String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "writeText() " + path, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
