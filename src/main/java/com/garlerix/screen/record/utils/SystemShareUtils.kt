package com.garlerix.screen.record.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * Hands files and text to other apps through the system share sheet and the clipboard.
 */
object SystemShareUtils {
    private const val TAG = "SystemShareUtils"

    /**
     * The text that recommends the app: its name and its store link.
     */
    @JvmStatic
    val appShareText: String
        get() = String.format(
            UIUtils.getString(R.string.app_share_text),
            UIUtils.getString(R.string.app_name),
            "market://details?id=" + CommonManager.appContext.packageName
        )

    /**
     * A content uri for the file through the app's FileProvider, so other apps may read it; null
     * when the file lies outside the provider's paths.
     */
    @JvmStatic
    fun getFileUri(path: String?): Uri? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val context = CommonManager.appContext
        return try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path!!))
        } catch (e: Throwable) {
            Logger.e(TAG, "getFileUri() $path: ${e.localizedMessage}")
            null
        }
    }

    /**
     * Opens the share sheet for the file, typed by its extension. False without a context, when the
     * file is missing or when no share sheet could be opened.
     */
    @JvmStatic
    fun shareFile(context: Context?, path: String?): Boolean {
        if (context == null || TextUtils.isEmpty(path) || !File(path!!).exists()) {
            return false
        }
        val uri = getFileUri(path) ?: return false
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = getMimeType(path)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return ToolUtils.startActivitySafely(context, Intent.createChooser(intent, UIUtils.getString(R.string.system_share)))
    }

    /**
     * Opens the share sheet, titled chooserTitle, for a text with a subject; with an image path the
     * image goes along.
     */
    @JvmStatic
    fun shareText(activity: Activity, chooserTitle: String?, subject: String?, text: String?, imagePath: String?): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        val imageUri = if (TextUtils.isEmpty(imagePath)) null else getFileUri(imagePath)
        if (imageUri == null) {
            intent.type = "text/plain"
        } else {
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, imageUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return ToolUtils.startActivitySafely(activity, Intent.createChooser(intent, chooserTitle))
    }

    @JvmStatic
    fun copyToClipboard(text: String?) {
        val clipboard = CommonManager.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun isAppInstalled(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        return try {
            CommonManager.appContext.packageManager.getPackageInfo(packageName!!, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun getMimeType(path: String): String {
        val extension = IOUtils.getFileExtension(path, false)?.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}
