/*
 * Sends the user to a settings screen where this app's overlay (floating window) permission can be
 * turned on. jumpPermissionPage2 is the entry point. It builds an intent for a standard settings
 * action aimed at this app's package and starts it when the package manager can resolve it. Only
 * if starting throws does it branch on the device manufacturer to a vendor permission or security
 * screen. Many vendor paths fall back to openAppDetailsSettings, which re-enters
 * jumpPermissionPage2 with the app details action. Every start in this class goes through
 * startActivityForResultSafely with request code 20001, so results reach the calling activity's
 * onActivityResult.
 */
package com.garlerix.screen.record.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.app.XBApplication;

import java.util.List;

public class FloatPermissionCompat5xHelper {

    /**
     * Opens the launcher activity of packageName. If the package is not installed, or has no
     * launcher activity, the user is sent to this app's details page instead. The package is first
     * checked with getPackageInfo. A MAIN/LAUNCHER query limited to that package then picks the
     * activity, which is started by explicit component.
     */
    public static void startLauncherOfPackage(Activity context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("FloatPermissionCompat5xHelper", "doStartApplicationWithPackageName: ", e);
        }
        // info stays null only when getPackageInfo threw NameNotFoundException.
        if (info == null) {
            //当上述都失败了，跳转app详情页
            openAppDetailsSettings(context);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage restricts the query to activities of the looked-up package, so a launcher
        // belonging to another app is never picked.
        intent.setPackage(info.packageName);
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        Logger.error("PermissionPageManager", "resolveinfoList" + resolveinfoList.size());
        // Every match is logged, but only the first one is started.
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Logger.error("PermissionPageManager", resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
        }
        try {
            // On an empty result list next() throws NoSuchElementException, which the catch below
            // turns into the app details fallback.
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String launcherPackageName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent componentIntent = new Intent(Intent.ACTION_MAIN);
                componentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName componentName = new ComponentName(launcherPackageName, className);
                componentIntent.setComponent(componentName);
                startActivityForResultSafely(context, componentIntent);
            }
        } catch (Exception e) {
            //当上述都失败了，跳转app详情页
            openAppDetailsSettings(context);
            Logger.e("FloatPermissionCompat5xHelper", "doStartApplicationWithPackageName: ", e);
        }
    }

    /**
     * Takes the package name from the application singleton XBApplication.instance, so that
     * instance must be set before any call.
     */
    public static String getAppPackageName() {
        return XBApplication.instance.getApplicationContext().getPackageName();
    }


    /**
     * 跳转应用信息界面
     */
    public static void openAppDetailsSettings(Activity activity) {
        // The package URI is attached inside jumpPermissionPage2, so the page shown is this app's
        // own entry.
        jumpPermissionPage2(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }


    /**
     * Returns true only when activity is non-null and the package manager finds an activity for
     * intent. A null activity, or any exception from the lookup, gives false, so callers use it as
     * a guard before starting.
     */
    public static boolean canResolveIntent(Activity activity, Intent intent) {
        try {
            if (activity != null) {
                return activity.getPackageManager().resolveActivity(intent, 0) != null;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error("Logger", e.getMessage());
            return false;
        }
    }


    /**
     * Tries the given settings action for this app first. When the intent does not resolve,
     * nothing is started and the vendor switch is skipped, because that switch runs only from the
     * catch, when starting the activity throws.
     */
    public static void jumpPermissionPage2(Activity activity, String action) {
        Intent intent = new Intent(action);
        // The data URI has the "package" scheme and this app's package name, which settings
        // actions such as app details and overlay permission use to show this app's entry.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            if (canResolveIntent(activity, intent)) {
                startActivityForResultSafely(activity, intent);
            }
        } catch (Exception e) {
            // 按厂商跳转各自的权限页面
            String name = Build.MANUFACTURER;
            Logger.error("FloatPermissionCompat5xHelper", "jumpPermissionPage() called; name : " + name);

            // Cases compare exact, case-sensitive strings, which is why one vendor appears under
            // both a lowercase and an uppercase spelling. Any other spelling, or an unlisted
            // manufacturer, goes to default and the app details page.
            switch (name) {
                case "Coolpad":
                    startLauncherOfPackage(activity, "com.yulong.android.security:remote");
                    break;
                case "oppo":
                case "OPPO":
                    try {
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName comp = new ComponentName("com.coloros.safecenter",
                                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                        intent.setComponent(comp);
                        // If this explicit component is missing, the start throws, and the catch
                        // opens that vendor's security package through its launcher instead.
                        startActivityForResultSafely(activity, intent);
                    } catch (Exception e1) {
                        startLauncherOfPackage(activity, "com.coloros.safecenter");
                    }
                    break;
                case "Xiaomi":
                    // The ROM version name, read from a system property, picks which of several
                    // permission editor screens to target.
                    String rom = SystemPropertiesUtil.get("ro.miui.ui.version.name");
                    Logger.error("FloatPermissionCompat5xHelper", "goMiaoMiManager --- rom : " + rom);

                    intent = new Intent();
                    // For "V5" the intent is the standard app details page for this app.
                    if ("V5".equals(rom)) {
                        String packageName = activity.getPackageName();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", packageName, null);
                        intent.setData(uri);
                    } else {
                        // "V6"/"V7" and "V8" to "V10" use the same action and package extra but
                        // different editor activity classes.
                        if ("V6".equals(rom) || "V7".equals(rom)) {
                            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getAppPackageName());
                        } else if ("V8".equals(rom) || "V9".equals(rom) || "V10".equals(rom)) {
                            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getAppPackageName());
                        } else if ("V11".equals(rom)) {
                            // "V11" re-enters this method with the overlay permission action. The
                            // break skips the resolve-and-start step below, because this intent
                            // was never filled in.
                            jumpPermissionPage2(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            break;
                        } else {
                            // Any other value opens the app details page and also skips the step
                            // below.
                            openAppDetailsSettings(activity);
                            break;
                        }
                    }
                    // Reached only for "V5" through "V10". If the chosen screen does not resolve,
                    // nothing is started and there is no further fallback.
                    if (canResolveIntent(activity, intent)) {
                        startActivityForResultSafely(activity, intent);
                    }
                    break;
                case "LG":
                    try {
                        intent = new Intent(getAppPackageName());
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");//LG
                        intent.setComponent(comp);
                        // Starts the vendor screen only when it resolves, and otherwise opens app
                        // details. The catch covers exceptions from building or starting the
                        // intent.
                        if (canResolveIntent(activity, intent)) {
                            startActivityForResultSafely(activity, intent);
                        } else {
                            openAppDetailsSettings(activity);
                        }
                    } catch (Exception e1) {
                        openAppDetailsSettings(activity);
                    }
                    break;
                case "Sony":
                    try {
                        intent = new Intent(getAppPackageName());
                        ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");//索尼
                        intent.setComponent(comp);
                        if (canResolveIntent(activity, intent)) {
                            startActivityForResultSafely(activity, intent);
                        } else {
                            openAppDetailsSettings(activity);
                        }
                    } catch (Exception e1) {
                        Logger.e("FloatPermissionCompat5xHelper", "goSonyManager: ", e1);
                        openAppDetailsSettings(activity);
                    }
                    break;
                case "HUAWEI":
                    goHuaWeiManager(activity);
                    break;
                case "vivo":
                    // startLauncherOfPackage itself falls back to app details when that package is
                    // not installed.
                    startLauncherOfPackage(activity, "com.bairenkeji.icaller");
                    break;
                case "Meizu":
                    try {
                        intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("packageName", getAppPackageName());
                        if (canResolveIntent(activity, intent)) {
                            startActivityForResultSafely(activity, intent);
                        } else {
                            openAppDetailsSettings(activity);
                        }
                    } catch (ActivityNotFoundException localActivityNotFoundException) {
                        Logger.error("Logger", localActivityNotFoundException.getMessage());
                        openAppDetailsSettings(activity);
                    }
                    break;
                case "samsung":
                    openAppDetailsSettings(activity);
                    break;
                default:
                    openAppDetailsSettings(activity);
                    break;
            }


            // Logs the original exception after whichever vendor branch ran.
            Logger.error("Logger", e.getMessage());
        }
    }

    /**
     * A null activity is ignored silently, so callers get no error when there is nothing to start
     * from.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent) {
        if (activity != null) {
            activity.startActivityForResult(intent, 20001);
        }
    }


    //HUAWEI 华为
    private static void goHuaWeiManager(Activity context) {
        // Targets the vendor system manager's overlay screen, choosing between two activities by a
        // version number read from a system property. A SecurityException from starting it leads
        // to the vendor permission manager screen. Any other exception leads to the app details
        // page.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            intent.setComponent(comp);
            double emuiVersion = 0;
            try {
                String version = SystemPropertiesUtil.get("ro.build.version.emui");
                // The version is the text after the first "_", so "X_3.0" gives 3.0. With no "_",
                // indexOf returns -1 and the whole string is parsed. A null property or an
                // unparsable number lands in the catch and defaults to 4.0.
                emuiVersion = Double.parseDouble(version.substring(version.indexOf("_") + 1));
            } catch (Exception parseError) {
                parseError.printStackTrace();
                emuiVersion = 4.0;
            }
            // Versions from 3.1 up, including the 4.0 default, keep the first component. Below 3.1
            // the notification management activity is targeted instead.
            if (emuiVersion >= 3.1) {
                Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() emui 3.1 的适配");
            } else {
                Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() emui 3.0 的适配 悬浮窗管理页面");
                comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity");//悬浮窗管理页面
                intent.setComponent(comp);
            }
            startActivityForResultSafely(context, intent);
        } catch (SecurityException e) {
            Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() SecurityException 异常了，兜底处理");
            Intent secIntent = new Intent(getAppPackageName());
            secIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName secComp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            secIntent.setComponent(secComp);
            // The fallback screen is started only if it resolves; otherwise the app details page
            // opens.
            if (canResolveIntent(context, secIntent)) {
                Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() intent判断有效，跳转");
                startActivityForResultSafely(context, secIntent);
                return;
            } else {
                Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() intent判断无效，走设置页的 goIntentSetting");
                openAppDetailsSettings(context);
            }
        } catch (Exception e) { // 抛出异常就直接打开设置页
            Logger.d("FloatPermissionCompat5xHelper", "goHuaWeiManager() Exception 异常了，兜底处理 走设置页的 goIntentSetting");
            openAppDetailsSettings(context);
        }
    }

}
