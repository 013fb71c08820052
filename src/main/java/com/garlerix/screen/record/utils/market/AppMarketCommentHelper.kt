package com.garlerix.screen.record.utils.market

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import java.util.Locale

object AppMarketCommentHelper {
    /**
     * Lowercased with the default locale so it can be compared with the lowercase names below; a
     * null Build.BRAND becomes an empty string, which matches none of them.
     */
    private val brand: String
        get() = Build.BRAND?.lowercase(Locale.getDefault()) ?: ""

    private val isOppo: Boolean
        get() = "update_oppo" == AppUtils.getChannel() || setOf("oppo", "oneplus", "realme").contains(brand)

    private val isHuawei: Boolean
        get() = "update_huawei" == AppUtils.getChannel() || "huawei" == brand

    private val isVivo: Boolean
        get() = "update_vivo" == AppUtils.getChannel() || "vivo" == brand

    @JvmStatic
    fun jumpToMarketComment(
        context: AppCompatActivity,
        pkgName: String,
    ) {
        try {
            // Order matters when several flags are true: a build with channel update_huawei on a
            // vivo-branded phone tries openHuaweiMarketComment first, and reaches the vivo route
            // only if that launch throws.
            if (isHuawei && openHuaweiMarketComment(context, pkgName)) {
                return
            }
            // openOppoMarketComment takes its package from context.packageName, not from pkgName,
            // so this route targets the calling app.
            if (isOppo && openOppoMarketComment(context)) {
                return
            }
            if (isVivo && openVivoMarketComment(context, pkgName)) {
                return
            }

            var marketUrl = ""
            if (TextUtils.isEmpty(marketUrl)) {
                marketUrl = "market://details?id="
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + pkgName))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("LuckyDogUtils", "手机无应用商店")
        }
    }

    /**
     * Returns true only if startActivity did not throw; a store that is not installed raises an
     * exception that is caught, so the caller can try the next route.
     */
    private fun openHuaweiMarketComment(
        activity: AppCompatActivity,
        pkgName: String,
    ): Boolean {
        return try {
            val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
            intent.setPackage("com.huawei.appmarket")
            intent.putExtra("APP_PACKAGENAME", pkgName)
            activity.startActivity(intent)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun openOppoMarketComment(context: AppCompatActivity): Boolean {
        val marketPkg: String
        val uri = Uri.parse("oaps://mk/developer/comment?pkg=" + context.packageName)
        val minVersion = 84000
        // Prefers com.heytap.market when its version code is at least minVersion; otherwise
        // com.oppo.market must meet the same minimum. For example, heytap absent (-1) and oppo at
        // 90000 selects com.oppo.market, while both below the minimum returns false without
        // launching.
        if (getAppVersionCode(context, "com.heytap.market") >= minVersion) {
            marketPkg = "com.heytap.market"
        } else {
            marketPkg = "com.oppo.market"
            if (getAppVersionCode(context, "com.oppo.market") < minVersion) {
                return false
            }
        }
        return OppoMarketComment.launchMarketComment(context, uri, marketPkg)
    }

    @JvmStatic
    fun openVivoMarketComment(
        activity: AppCompatActivity,
        pkgName: String,
    ): Boolean {
        if (getAppVersionCode(activity, "com.bbk.appstore") < 5020) {
            return false
        }
        val uri = Uri.parse("market://details?id=$pkgName&th_name=need_comment")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.bbk.appstore")
        return try {
            activity.startActivity(intent)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    object OppoMarketComment {
        @JvmStatic
        fun launchMarketComment(
            activity: AppCompatActivity,
            uri: Uri,
            marketPackageName: String,
        ): Boolean {
            return try {
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setPackage(marketPackageName)
                intent.setData(uri)
                activity.startActivityForResult(intent, 100)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Uses longVersionCode on Android P and later and the int versionCode before that. Any
     * failure, including a package that is not installed, returns -1, which callers treat as below
     * every minimum.
     */
    @JvmStatic
    fun getAppVersionCode(
        context: AppCompatActivity,
        appPkgName: String,
    ): Long {
        try {
            val packageInfo =
                context.getPackageManager().getPackageInfo(appPkgName, PackageManager.GET_META_DATA)
            if (packageInfo != null) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return -1
    }
}
