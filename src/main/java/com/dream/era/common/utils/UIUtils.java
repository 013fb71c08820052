/*
 * Static helpers for view code: resource lookups through the application context held in
 * CommonManager.appContext, dp and pixel conversion through the display density, screen size in
 * pixels or dp, null-tolerant visibility changes, and filled rounded-rectangle drawables.
 * getScreenHeightDp builds on getScreenHeight and pxToDp, and the string overload of
 * createRoundDrawable delegates to the int-color one.
 */
package com.dream.era.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dream.era.common.manager.CommonManager;

/**
 * Resources of the application context, sizes and small drawables.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * The three resource getters read CommonManager.appContext, so it must be assigned before any
     * of them is called.
     */
    public static String getString(int resId) {
        return CommonManager.appContext.getString(resId);
    }

    public static int getColor(int resId) {
        return CommonManager.appContext.getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return CommonManager.appContext.getDrawable(resId);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Multiplies by the display density; at density 3.0, 16 dp gives 48.0 px, and pxToDp divides
     * to go back.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With real set, the full display height including system bars; otherwise the app area.
     */
    public static int getScreenHeight(Context context, boolean real) {
        if (real) {
            // getRealMetrics counts the system bars; if no WindowManager is returned, the code
            // falls through to the resource metrics below.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                return metrics.heightPixels;
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightDp(Context context, boolean real) {
        // The cast truncates: 2400 px at density 2.75 is 872.7 dp, returned as 872.
        return (int) pxToDp(context, getScreenHeight(context, real));
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Rounded rectangle filled with color; alpha 0..1 applies to the whole drawable.
     */
    public static Drawable createRoundDrawable(int radius, int color, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        // alpha 0.5 gives (int) 127.5, so 127 out of 255.
        drawable.setAlpha((int) (alpha * 255));
        return drawable;
    }

    /**
     * Rounded rectangle filled with a color string such as "#FFFFFFFF".
     */
    public static Drawable createRoundDrawable(int radius, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; alpha is
        // fixed at 1, so the fill is fully opaque.
        return createRoundDrawable(radius, Color.parseColor(color), 1.0f);
    }
}
