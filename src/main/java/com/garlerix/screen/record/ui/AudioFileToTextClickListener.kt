/*
 * Routes clicks on the AudioFileToTextActivity screen by the edit_audio_activity code fixed at
 * construction. Code 0 closes the screen, 1 opens a web page titled call_service, and 2 opens the
 * VIP page. Code 3 copies the shown text, 4 shares the saved text file through the system chooser,
 * and any other code retries recognition. The copy and share paths both take the trimmed text from
 * textView and stop with a text_is_null toast when it is empty.
 */
package com.garlerix.screen.record.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.SystemShareUtils
import com.garlerix.screen.record.utils.ToolUtils
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

class AudioFileToTextClickListener(val activity: AudioFileToTextActivity, val edit_audio_activity: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(edit_audio_activity){
            0->{
                AudioFileToTextActivity.videoInfo
                activity.finish()
            }
            1->{
                AudioFileToTextActivity.videoInfo
                activity.startActivity(WebViewActivity.buildIntent(activity,
                    UIUtils.getString(R.string.url_53_call)
                    , UIUtils.getString(R.string.call_service)))
            }
            2->{
                AudioFileToTextActivity.videoInfo
                GlobalSDK.openVipPage(AudioFileToTextActivity@ activity, "AudioFileToTextActivity")
            }
            3->{
                AudioFileToTextActivity.videoInfo
                // A null textView or null text gives null, which TextUtils.isEmpty treats as
                // empty; after trim, text holding only whitespace counts as empty too.
                val textContent = activity.textView?.text?.toString()?.trim()
                var tip = ""
                if(TextUtils.isEmpty(textContent)){
                    tip = UIUtils.getString(R.string.text_is_null)
                }else{
                    SystemShareUtils.copyToClipboard(textContent)
                    tip = UIUtils.getString(R.string.had_copy)
                }
                XBToast.makeToast(AudioFileToTextActivity@ activity, 0, tip).show()
            }
            4->{
                AudioFileToTextActivity.videoInfo
                // Here the shown text only gates the action; what gets shared is the file on disk,
                // not this string.
                val textContent = activity.textView?.text?.toString()?.trim()
                if(TextUtils.isEmpty(textContent)){
                    XBToast.makeToast(AudioFileToTextActivity@ activity, 0, UIUtils.getString(
                        R.string.text_is_null)).show()
                }else{
                    //根据名称读取文件，发送到系统
                    val file = AudioFileUtil.getTextFile(AudioFileToTextActivity@ activity, AudioFileToTextActivity.videoInfo!!.filePath)
                    // The file is found from videoInfo's filePath, and videoInfo must be non-null.
                    // A missing file gets the same empty-text toast as blank text.
                    if(file.exists()){
                        val absolutePath = file.absolutePath
                        if (!TextUtils.isEmpty(absolutePath)) {
                            // A null uri is only logged, so the user sees no message in that case.
                            val uri = SystemShareUtils.getFileUri(absolutePath)
                            if (uri == null) {
                                Logger.d("SystemShareUtils", "shareTextFile() called; uri is null; return;")
                            } else {
                                val intent = Intent()
                                // These strings are the values of Intent.ACTION_SEND and
                                // Intent.EXTRA_STREAM, so the file goes as a stream uri, not as
                                // inline text.
                                intent.action = "android.intent.action.SEND"
                                intent.type = "text/plain"
                                intent.putExtra("android.intent.extra.STREAM", uri)
                                ToolUtils.startActivitySafely(AudioFileToTextActivity@ activity,
                                    Intent.createChooser(intent, UIUtils.getString(R.string.system_share)))
                            }
                        }
                    }else{
                        XBToast.makeToast(AudioFileToTextActivity@ activity, 0, UIUtils.getString(
                            R.string.text_is_null)).show()
                    }
                }
            }
            else->{
                AudioFileToTextActivity.videoInfo
                // Any code other than 0 to 4 lands here and runs recognition again.
                activity.tryRecognize()
            }
        }
    }
}
