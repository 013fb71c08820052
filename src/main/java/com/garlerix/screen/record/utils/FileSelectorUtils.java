/*
 * Copies the content behind a content Uri into a local file in 1 KB chunks through a read-only
 * file descriptor. The method returns true when the copy finishes and false on any Throwable.
 */
package com.garlerix.screen.record.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileSelectorUtils {

    public static boolean copyUriToFile(final Activity activity, final Uri uri, final File file) {
        // try-with-resources closes the output stream, the input stream and the descriptor in that
        // reverse order, even on failure. The target file is truncated if it already exists.
        try (final ParcelFileDescriptor openFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
             final FileInputStream fileInputStream = new FileInputStream(openFileDescriptor.getFileDescriptor());
             final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            final byte[] array = new byte[1024];
            while (true) {
                final int read = fileInputStream.read(array);
                // read returns -1 at end of stream, which ends the loop.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(array, 0, read);
            }
            return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
