/*
 * Every lookup except isDebug and isWeChatInstalled goes through CommonManager.appContext, so
 * CommonManager.init must run first. Package lookups that fail answer "" or 0 instead of throwing.
 * The channel decides the overseas build, which in turn drives the ASR, report and VIP switches.
 */
package com.dream.era.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dream.era.common.manager.CommonManager;

import java.util.Locale;

/**
 * Facts about the installed app: package, version, channel and build flags.
 */
public final class AppUtils {

    /**
     * Manifest meta-data that names the distribution channel.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private AppUtils() {
    }

    /**
     * From CommonManager.config, which is not debug unless the Application says so.
     */
    public static boolean isDebug() {
        // config is public and can be set to null; that case reads as not debug.
        return CommonManager.config != null && CommonManager.config.isDebug();
    }

    public static String getPackageName() {
        return CommonManager.appContext.getPackageName();
    }

    public static String getAppName() {
        Context context = CommonManager.appContext;
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Either a failed lookup or a missing versionName gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // getLongVersionCode puts versionCodeMajor in the high 32 bits; the int cast keeps only
        // the low 32, the plain versionCode.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /**
     * The manifest's channel meta-data, "" when it has none.
     */
    public static String getChannel() {
        try {
            Context context = CommonManager.appContext;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get is used rather than getString because a numeric manifest value arrives as an
            // Integer; toString turns 100 into "100".
            Object channel = metaData == null ? null : metaData.get(CHANNEL_KEY);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The overseas build ships on the "global" channel.
     */
    public static boolean isOverseas() {
        // Comparing from the literal side means a missing channel, "", is simply not overseas.
        return "global".equals(getChannel());
    }

    public static boolean isEnglish() {
        Locale locale = CommonManager.appContext.getResources().getConfiguration().getLocales().get(0);
        // Only the language part is compared, so en_US and en_GB both count as English.
        return "en".equals(locale.getLanguage());
    }

    /**
     * Speech recognition is a service of the domestic build only.
     */
    public static boolean isAsrDisabled() {
        return isOverseas();
    }

    /**
     * Each flag reads the package manager again; none caches the channel.
     */
    public static boolean isReportHidden() {
        return isOverseas();
    }

    public static boolean shouldHideVip() {
        return isOverseas();
    }

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shared by getVersionName and getVersionCode; returning null on lookup failure lets each pick
     * its own fallback.
     */
    private static PackageInfo getPackageInfo() {
        try {
            Context context = CommonManager.appContext;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
