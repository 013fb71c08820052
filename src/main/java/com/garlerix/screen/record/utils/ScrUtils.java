package com.garlerix.screen.record.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.recorder.helper.CommonToastFloatView;
import com.garlerix.screen.record.recorder.helper.FloatViewEnum;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers of the recorder screens: screen size, number formats and the jumps to the main
 * screen, to settings pages and to other apps.
 */
public class ScrUtils {
    private static final String TAG = "ScrUtils";

    /**
     * Preference that MainActivity writes the screen size to, as "width#height#dpi".
     */
    private static final String KEY_SCREEN_SIZE = "xb_screen_size";

    private static final String COVER_DIR = "/iAudioRecorder/cover/";

    private static int[] screenSize;

    public static void setScreenSize(int[] size) {
        screenSize = size;
    }

    /**
     * {width, height, densityDpi} in portrait: the size MainActivity saved, else the one saved in
     * an earlier run, else the current display's.
     */
    public static int[] getScreenInfo() {
        if (screenSize == null) {
            String saved = SharePrefHelper.getInstance().getString(KEY_SCREEN_SIZE, "");
            String[] parts = TextUtils.isEmpty(saved) ? new String[0] : saved.split("#");
            if (parts.length == 3) {
                try {
                    screenSize = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "getScreenInfo() saved size: " + saved);
                }
            }
        }
        if (screenSize == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return new int[]{Math.min(metrics.widthPixels, metrics.heightPixels),
                    Math.max(metrics.widthPixels, metrics.heightPixels), metrics.densityDpi};
        }
        return screenSize;
    }

    public static int getScreenWidth() {
        return getScreenInfo()[0];
    }

    public static int getScreenHeight() {
        return getScreenInfo()[1];
    }

    /**
     * Measure spec for a popup's content from its layout size: WRAP_CONTENT measures unbounded,
     * anything else exactly.
     */
    public static int makeDropDownMeasureSpec(int measureSpec) {
        int mode = measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Bytes in the largest unit that keeps the number at least 1, with two decimals: 512 gives
     * "512B", 1536 gives "1.50KB", 3 * 1024 * 1024 gives "3.00MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", value, units[unit]);
    }

    /**
     * At most two decimals, without trailing zeros: 44.1f gives "44.1", 128f gives "128".
     */
    public static String formatFloat(float value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * Play speed with one decimal: 1.5f gives "1.5", 1f gives "1.0".
     */
    public static String formatSpeed(float speed) {
        return String.format(Locale.getDefault(), "%.1f", speed);
    }

    /**
     * Events go to analytics only in a release build; a debug build just logs them.
     */
    public static boolean isReportEnabled() {
        return !AppUtils.isDebug();
    }

    /**
     * Opens the main screen with each param as a string extra (key_tab_position picks a tab,
     * permission asks for a permission, close offers to close the app). A null context means the
     * application context.
     */
    public static void startMainActivity(Context context, Map<String, ?> params) {
        if (context == null) {
            context = CommonManager.appContext;
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.e(TAG, "startMainActivity() " + e.getLocalizedMessage());
        }
    }

    /**
     * The notification's close button: the main screen asks whether to close the app.
     */
    public static void closeAll() {
        startMainActivity(CommonManager.appContext, java.util.Collections.singletonMap("close", "1"));
    }

    /**
     * Ends the app's process; the caller finishes its screens first.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the launcher screen in a new task and ends this process, so settings such as the
     * language apply from scratch.
     */
    public static void restartApp() {
        Context context = CommonManager.appContext;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        exitApp();
    }

    /**
     * Opens the url in the browser.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            Logger.e(TAG, "openUrl() " + url + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * The system page of this app's notification settings; a null activity opens it from the
     * application context.
     */
    public static void openNotificationSettings(Activity activity) {
        Context context = activity != null ? activity : CommonManager.appContext;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.e(TAG, "openNotificationSettings() " + e.getLocalizedMessage());
        }
    }

    /**
     * Crop recording starts by showing the crop frame over the screen, where the user picks the
     * region to record.
     */
    public static void startCropRecord(Activity activity) {
        XBFloatViewManager.getInstance().addFloatView(FloatViewEnum.CROP_FLOAT_VIEW, null);
    }

    /**
     * Shows text over other apps for a few seconds, from the recorder service.
     */
    public static void showTips(Service service, String tips) {
        CommonToastFloatView toastView = new CommonToastFloatView();
        toastView.handler = new Handler(Looper.getMainLooper());
        toastView.show(service, tips);
    }

    /**
     * Suggests another app: on confirm it opens the app when installed, else its store page.
     */
    public static void showRecommendAppDialog(final Activity activity, String title, String tips, final String packageName, final String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialog(activity, title, tips, new ICallback() {
            @Override
            public void onConfirm() {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                }
                boolean started = ToolUtils.startActivitySafely(activity, intent);
                XBEventUtils.logButtonClick(started ? 1 : 0, tag, TAG);
            }
        }).show();
    }

    public static void onLessFreeCount(Activity activity) {
        Logger.d(TAG, "onLessFreeCount() free recordings used up; activity = " + activity);
    }

    /**
     * Where the cover images of the recordings are kept, under the current storage root. The
     * directory is not created here.
     */
    public static File getCoverDir(Context context) {
        return new File(AudioFileUtil.getRootPath(context) + COVER_DIR);
    }
}
