/*
 * Shows the text recognised for the activity's static videoInfo, in one of two modes chosen by
 * record_fab. Mode 0 reads the matching text file and puts its content into textView and its
 * length into textSizeText. Mode 1, or any other value, calls tryRecognize on the activity. When
 * mode 0 reads nothing, it posts a mode-1 loader to the activity's mainHandler, so recognition
 * runs when no saved text exists. Mode 0 writes to views, so it must run on the UI thread.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.utils.AudioFileUtil
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

class AudioFileTextLoader(val activity: AudioFileToTextActivity, val record_fab: Int):Runnable {
    override fun run() {
        when(record_fab){
            0->{
                var content = ""
                AudioFileToTextActivity.videoInfo
                // videoInfo is force-unwrapped, so a null static videoInfo throws here before any
                // file check.
                val file = AudioFileUtil.getTextFile(activity, AudioFileToTextActivity.videoInfo!!.filePath)
                // Only a file that is not a directory and whose name ends in txt is read; anything
                // else leaves content empty.
                if (file != null && !file.isDirectory && file.name.endsWith("txt")) {
                    try {
                        val inputStream = FileInputStream(file)
                        val isr = InputStreamReader(inputStream, "UTF-8")
                        val br = BufferedReader(isr)
                        var mimeTypeLine: String? = null
                        // Each line is appended with a trailing newline, so a file holding lines a
                        // and b yields "a\nb\n", and an empty file yields an empty string.
                        while (br.readLine().also { mimeTypeLine = it } != null) {
                            content = content + mimeTypeLine + "\n"
                        }
                        inputStream.close()
                    } catch (e: FileNotFoundException) {
                        Logger.d("AudioFileUtil", "The File doesn't not exist.")
                    } catch (e: IOException) {
                        Logger.d("AudioFileUtil", e.message)
                    }
                }
                // An empty result covers every failed path above: no file, a wrong name, a read
                // error or an empty file.
                if (TextUtils.isEmpty(content)) {
                    // 未读取到文本时重新识别
                    activity.mainHandler.post(AudioFileTextLoader(activity, 1))
                }else{
                    activity.textView!!.text = content
                    // The count includes the added newlines; lines "ab" and "c" give 5.
                    activity.textSizeText?.setText(content.length.toString())
                }
            }
            else->{
                AudioFileToTextActivity.videoInfo
                activity.tryRecognize()
            }
        }
    }

}
