/*
 * Sends the user to an app store page for this app, or to a feedback web page as the last resort.
 * openMarket maps the build channel to a store package, then tries a list of store intents in
 * order. Each attempt that starts an activity logs a "goto" event and returns. An
 * ActivityNotFoundException only moves on to the next attempt. The state the methods share is the
 * static marketPackage, which openMarket rewrites on every call.
 */
package com.garlerix.screen.record.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

import java.util.List;

public class AppMarketUtils {
    /**
     * Overwritten at the start of every openMarket call with the package mapped from the channel;
     * it stays empty for unmapped channels.
     */
    public static String marketPackage = "";

    public static void openFeedback() {
        // Needs a visible activity to start the web page from; with none on top, the call does
        // nothing and logs no event.
        final Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            return;
        }

        activity.startActivity(WebViewActivity.buildIntent(activity, UIUtils.getString(R.string.url_feedback), UIUtils.getString(R.string.feedback)));
        recordGotoEvent("feedback");
    }

    /**
     * 打开app应用市场
     */
    public static void openMarket() {
        final Context context = XBApplication.instance;
        marketPackage = getMarketPackageName();
        // The Tencent store is used only when the channel maps to it and that package is installed
        // and enabled.
        if (hasTencentAppStore()
                && !TextUtils.isEmpty(marketPackage) && marketPackage.equalsIgnoreCase("com.tencent.android.qqdownloader")) {
            try {
                Uri uri = Uri.parse("market://details?id=" + AppUtils.getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Targets the store's link activity directly. FLAG_ACTIVITY_NEW_TASK is required
                // because the context is the Application, not an Activity.
                marketIntent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
                marketIntent.setPackage("com.tencent.android.qqdownloader");
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketIntent);
                recordGotoEvent(marketPackage);
                return;
            } catch (final ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(marketPackage) && marketPackage.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
            try {
                Uri uri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + AppUtils.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.sec.android.app.samsungapps");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                recordGotoEvent(marketPackage);
                return;
            } catch (final ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

        // For the vivo store, the store's own version picks the link. If versionCode or
        // longVersionCode is at least 5020, th_name=need_comment is appended. For example,
        // versionCode 5100 gets the extra parameter and 5000 does not.
        if (!TextUtils.isEmpty(marketPackage) && marketPackage.equalsIgnoreCase("com.bbk.appstore")) {
            try {
                Uri uri = Uri.parse("market://details?id=" + AppUtils.getPackageName());
                if (null != context) {
                    PackageManager manager = context.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo("com.bbk.appstore", 0);
                        long longVersionCode = 0;
                        int versionCode = info.versionCode;
                        Log.d("AppMarketUtils", "versionCode = " + info.versionCode);
                        Log.d("AppMarketUtils", "versionName = " + info.versionName);
                        // On SDK levels below 28, longVersionCode stays 0, so only versionCode
                        // decides.
                        if (Build.VERSION.SDK_INT >= 28) {
                            longVersionCode = info.getLongVersionCode();
                            Log.d("AppMarketUtils", "longVersionCode = " + info.getLongVersionCode());
                        }
                        if (versionCode < 5020 && (int) (longVersionCode) < 5020) {
                        } else {
                            uri = Uri.parse("market://details?id=" + AppUtils.getPackageName() + "&th_name=need_comment");
                        }
                    } catch (Exception exception) {
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.bbk.appstore");
                context.startActivity(intent);
                recordGotoEvent(marketPackage);
                return;
            } catch (final ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
        // Chosen by device brand, not channel, so a channel such as update_xiaomi reaches here,
        // having no branch of its own. It logs two events: "huawei_market" and the mapped package.
        String brand = android.os.Build.BRAND;
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().equals("huawei")) {  //华为的设备调用华为的市场跳转
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("hiapplink://com.huawei.appmarket?appId=YOUR_APP_ID&channelId=share&callType=SHARE"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                recordGotoEvent("huawei_market");
                recordGotoEvent(marketPackage);
                return;
            } catch (final ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + AppUtils.getPackageName()));//包名
        try {
            final List<ResolveInfo> marketInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (marketInfoList != null && marketInfoList.size() > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    recordGotoEvent("system");
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        // Reached when no handler resolves or the query throws.
        openFeedback();
    }

    private static boolean hasTencentAppStore() {
        boolean hasTencent = false;
        Context context = XBApplication.instance;
        final PackageInfo pkgInfo = getPackageInfo(context, "com.tencent.android.qqdownloader");
        // True only when the package is installed and its application is enabled.
        if (pkgInfo != null && pkgInfo.applicationInfo.enabled) {
            hasTencent = true;
        } else {
            hasTencent = false;
        }
        return hasTencent;
    }

    /**
     * Returns null for a null context, an empty name, or any lookup exception, such as a package
     * that isn't installed.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }

        return packageInfo;
    }

    private static String getMarketPackageName() {
        return getChannelMarketPackage(AppUtils.getChannel());
    }

    /**
     * Only three channels are mapped. Any other value, including null or empty, gives "", which
     * skips every channel-based branch.
     */
    private static String getChannelMarketPackage(final String channel) {
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        switch (channel) {
            case "update_xiaomi":
                return "com.xiaomi.market";
            case "update_tengxun":
                return "com.tencent.android.qqdownloader";
            case "update_vivo":
                return "com.bbk.appstore";
            default:
                return "";
        }
    }

    /**
     * Forwards to XBEventUtils.logPraiseDialog with the action "goto" and the given target.
     */
    public static void recordGotoEvent(final String marketPackage) {
        XBEventUtils.logPraiseDialog("goto", marketPackage);
    }
}
