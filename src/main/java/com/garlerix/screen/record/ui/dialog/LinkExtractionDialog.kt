/*
 * Bottom dialog where the user enters a link for media extraction. Its close, paste and extract
 * controls go to LinkExtractionClickListener with codes 0, 1 and 2. The handler and the input
 * field are public, and the extraction listener posts its results through this dialog's
 * main-looper handler. The companion offers two helpers. One builds a file name from user input
 * with a date-based fallback. The other does a blocking copy of a URL's body into a local file.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.dream.era.common.base.BottomDialogBase
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.sound.record.R
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 链接提取弹窗
 */
class LinkExtractionDialog(
    val activity: Activity,
    val listener: PickerFileActivity.IPickerListener,
    val type: String
) : BottomDialogBase(activity) {
    
    val handler = Handler(Looper.getMainLooper())
    /**
     * Resolved as a property initializer, before the init block runs, and typed nullable, so every
     * reader must handle a missing view.
     */
    val editText: EditText? = findViewById(R.id.et_input)
    
    override fun getLayoutId(): Int {
        return R.layout.dialog_link_extraction
    }
    
    init {
        val pasteButton: Button? = findViewById(R.id.btn_paste)
        val extractButton: Button? = findViewById(R.id.btn_extract)
        
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(LinkExtractionClickListener(this, 0))
        
        // The ?. calls skip wiring when a button is absent from the layout.
        pasteButton?.setOnClickListener(LinkExtractionClickListener(this, 1))
        extractButton?.setOnClickListener(LinkExtractionClickListener(this, 2))
    }

    companion object {
        private const val TAG = "LinkExtractionDialog"
        const val DEFAULT_VALUE = 0

        /**
         * 根据输入的名字和后缀名返回文件名
         * @param inputName 输入的名字
         * @param suffix 文件后缀名
         * @return 文件名
         */
        @JvmStatic
        fun buildFileName(inputName: String?, suffix: String?): String {
            // Each backslash, slash, colon, asterisk, question mark, quote, angle bracket and pipe
            // becomes an underscore. For example, "a/b:c" with suffix ".mp3" gives "a_b_c.mp3".
            val fileName: String = if (!TextUtils.isEmpty(inputName)) {
                inputName?.replace("[\\\\/:*?\"<>|]".toRegex(), "_") ?: ""
            } else {
                // Null or empty input falls back to the result of DateUtils.getDateString.
                DateUtils.getDateString("")
            }
            // The suffix is appended as given, so it must carry its own dot; a null suffix would
            // appear as the text "null".
            return "${fileName}${suffix}"
        }

        /**
         * 下载文件到本地
         */
        @JvmStatic
        fun downloadFile(url: String?, destPath: String?): Boolean {
            // Does blocking network I/O, so it must run off the main thread. It returns true only
            // after the whole body has been copied. Any exception, such as a null or malformed URL
            // or an HTTP error status, returns false.
            var inputStream: BufferedInputStream? = null
            var outputStream: FileOutputStream? = null
            var connection: HttpURLConnection? = null
            
            try {
                val urlObj = URL(url)
                connection = urlObj.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Allows 30000 ms (30 s) to connect and up to 30 s between reads; a stalled server
                // ends in a timeout exception and a false result.
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                
                inputStream = BufferedInputStream(connection.inputStream)
                outputStream = FileOutputStream(destPath)
                
                // Copies in 8 × 1024 = 8192-byte chunks. read returns -1 at end of stream, and
                // bytesRead is captured with also so only the filled part of the buffer is
                // written.
                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                
                Logger.d(TAG, "下载完成: $destPath")
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(TAG, "下载失败: ${e.message}")
                return false
            } finally {
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                connection?.disconnect()
            }
        }
    }
}
