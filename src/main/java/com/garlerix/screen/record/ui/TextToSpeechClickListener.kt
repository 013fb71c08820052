/*
 * Handles taps on the text-to-speech screen. Action 0 closes, 1 synthesizes the typed text into a
 * new WAV file, 2 speaks it aloud, 3 resets the speed bar, and any other value resets the tone
 * bar. Both speech paths first check ttsStatus, where -1 means the engine is still starting and 0
 * means unsupported. They then map the two bars to pitch and rate. Saving runs behind a progress
 * dialog, with TextToSpeechActivity.Save2 attached as the utterance listener before synthesis
 * starts.
 */
package com.garlerix.screen.record.ui

import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File
import kotlin.jvm.internal.Ref

class TextToSpeechClickListener(private val activity: TextToSpeechActivity,
                                private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                val text = activity.textInput?.text?.toString()
                // Saving needs typed text, whereas the speak action below falls back to a welcome
                // string.
                if (TextUtils.isEmpty(text)) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.input_text_tips)).show()
                    return
                }

                if (activity.ttsStatus == -1) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.init_wait)).show()
                    return
                }

                if (activity.ttsStatus == 0) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.speak_not_support)).show()
                    XBEventUtils.logAudioEdit("to_speech_not_support", "not_support")
                    return
                }

                // speaking blocks a second save while one is under way; this handler clears it
                // only when synthesis fails to start.
                if (activity.speaking) {
                    return
                }
                activity.speaking = true
                // The path joins the WAV folder, the feature title, a date string and ".wav", and
                // then goes through IOUtils.getUniquePath.
                val fileName = AudioFileUtil.getWavDir(activity).absolutePath + "/" +
                        UIUtils.getString(R.string.text_to_speech) + DateUtils.getDateString("") + ".wav"

                val newFileName = IOUtils.getUniquePath(fileName)
                // Bar progress divided by 5 gives the multiplier, so the reset value 5 yields 1.0;
                // progress 0 would give rate 0, which is raised to 0.1.
                activity.textToSpeech?.setPitch(activity.toneBar!!.progress / 5.0f)
                var rate = activity.speedBar!!.progress / 5.0f
                if (rate == 0.0f) {
                    rate = 0.1f
                }
                activity.textToSpeech?.setSpeechRate(rate)

                val progressDialog = ProgressDialog(activity, UIUtils.getString(R.string.handing_not_exit))
                // Closing the dialog mid-synthesis only tells the user the work is still running.
                progressDialog.callback = IProgressCallback {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handing_not_exit)).show()
                }
                progressDialog.show()
                // The listener is attached before synthesizeToFile so it is in place for this
                // utterance's callbacks; the output path travels in a Ref holder.
                activity.textToSpeech?.setOnUtteranceProgressListener(TextToSpeechActivity.Save2(activity, progressDialog, Ref.ObjectRef<String>().apply { element = newFileName }))
                var code = activity.textToSpeech?.synthesizeToFile(text, null, File(newFileName), "audio_save")
                // A null code (no engine object) or anything other than SUCCESS undoes the setup:
                // a toast, the dialog closed and speaking cleared.
                if (code == null || code != TextToSpeech.SUCCESS) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                    activity.dismissDialog(progressDialog)
                    activity.speaking = false
                }
            }
            2 -> {
                val text = activity.textInput?.text?.toString()
                var code: Int?
                if (activity.ttsStatus == -1) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.init_wait)).show()
                    return
                }

                if (activity.ttsStatus == 0) {
                    XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.speak_not_support)).show()
                    return
                }

                activity.textToSpeech?.setPitch(activity.toneBar!!.progress / 5.0f)
                var rate = activity.speedBar!!.progress / 5.0f
                if (rate == 0.0f) {
                    rate = 0.1f
                }
                activity.textToSpeech?.setSpeechRate(rate)

                val input = if (TextUtils.isEmpty(text)) UIUtils.getString(R.string.welcome_use_app) else text
                // QUEUE_FLUSH drops any speech still queued, so repeated taps restart speech
                // instead of stacking it; a null code shows the failure toast.
                code = activity.textToSpeech?.speak(input, TextToSpeech.QUEUE_FLUSH, null, null)
                Toast.makeText(activity, UIUtils.getString(if (code == TextToSpeech.SUCCESS)
                    R.string.text_to_speech_success else R.string.text_to_speech_failed), Toast.LENGTH_SHORT).show()
            }
            //重置语速
            3 -> { activity.speedBar?.progress = 5 }
            //重置语调
            else -> { activity.toneBar?.progress = 5 }
        }
    }
}
