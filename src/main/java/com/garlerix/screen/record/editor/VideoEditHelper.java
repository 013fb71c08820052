/*
 * Declares one static method that takes a context, a path string and a JSON object.
 */
package com.garlerix.screen.record.editor;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class VideoEditHelper {
    public static void editStaticVideo(@NotNull Context context, @NotNull String oldPath, JSONObject jsonObject) {
    }
}
