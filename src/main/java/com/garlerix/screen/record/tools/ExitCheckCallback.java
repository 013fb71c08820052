/*
 * Handles a progress dialog's cancel request while a task is still running by showing the
 * handing_not_exit tip against the held dialog through RecordHelper2.showTip. One class serves
 * many screens, each picked by the integer kind given at construction. The kind only selects which
 * screen's static field is read before the tip, because every branch ends in the same call with
 * the same arguments. The instance keeps no other state, and both fields are fixed once the
 * constructor returns.
 */
package com.garlerix.screen.record.tools;

import android.os.Handler;

import com.dream.era.common.base.ProgressDialog;
import com.dream.era.common.listener.IProgressCallback;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.feature.picker.PickerFileActivity;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.AdjustParamsActivity;
import com.garlerix.screen.record.ui.AudioEQActivity;
import com.garlerix.screen.record.ui.AudioFileToTextActivity;
import com.garlerix.screen.record.ui.BaseCompareActivity;
import com.garlerix.screen.record.ui.BaseCompareActivity2;
import com.garlerix.screen.record.ui.CompareDenoiseActivity;
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity;
import com.garlerix.screen.record.ui.CompareVolumeActivity;
import com.garlerix.screen.record.ui.ConvertFormatActivity;
import com.garlerix.screen.record.ui.DenoiseCompareActivity;
import com.garlerix.screen.record.ui.DivideAudioActivity;
import com.garlerix.screen.record.ui.MergeAudioActivity;
import com.garlerix.screen.record.ui.SelectVideoHandleActivity;
import com.garlerix.screen.record.ui.dialog.LinkExtractionDialog;
import com.garlerix.screen.record.ui.dialog.SaveOptionDialog;
import com.garlerix.screen.record.ui.fragment.ToolsFragment;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ExitCheckCallback implements IProgressCallback {
    /**
     * Dialog handed to RecordHelper2.showTip on every cancel; it is passed in by the caller rather
     * than created here.
     */
    public final ProgressDialog progressDialog;
    /**
     * Selects the switch branch in onCancel; values 0 to 23 have their own case, and any other
     * value, negative ones included, lands in default, which shows the same tip.
     */
    public final int kind;

    /**
     * The order of the two assignments does not matter, since neither field is read until onCancel
     * runs.
     */
    public ExitCheckCallback(ProgressDialog progressDialog, int kind) {
        this.kind = kind;
        this.progressDialog = progressDialog;
    }

    // Each kind touches its owner's static state, then shows the "still handling" tip
    @Override
    public final void onCancel() {
        // Worked example: kind 9 reads CompareDenoiseActivity.denoiseOptions and then shows the
        // tip, while kind 42 goes straight to default and shows the identical tip, so an
        // out-of-range kind never fails here.
        switch (kind) {
            case 0: {
                // Kinds 0 to 3 share one body: each reads ToolsHelper.mainHandler, so they differ
                // only by the number the caller chose.
                Handler handler = ToolsHelper.mainHandler;
                // The two string literals are passed to showTip as they stand; the shown message
                // comes from R.string.handing_not_exit.
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 1: {
                Handler handler = ToolsHelper.mainHandler;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 2: {
                Handler handler = ToolsHelper.mainHandler;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 3: {
                Handler handler = ToolsHelper.mainHandler;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 4: {
                // Reading a static field that is not a compile-time constant, such as this
                // VideoInfo, makes the JVM initialize AdjustParamsActivity's class if that has not
                // happened yet.
                VideoInfo videoInfo = AdjustParamsActivity.videoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 5: {
                // TAG is read like the other fields; whether it is a compile-time constant decides
                // whether this read initializes AudioEQActivity.
                String tag = AudioEQActivity.TAG;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 6: {
                VideoInfo videoInfo = AudioFileToTextActivity.videoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 7: {
                String tag = BaseCompareActivity.TAG;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 8: {
                String tag = BaseCompareActivity2.TAG;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 9: {
                LinkedHashSet itemSet = CompareDenoiseActivity.denoiseOptions;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 10: {
                int value = CompareVoiceChangeActivity.DEFAULT_INDEX;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 11: {
                int value = CompareVolumeActivity.DEFAULT_POSITION;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 12: {
                // ConvertFormatActivity.pendingVideo is read like the other VideoInfo fields, so
                // this kind may also initialize its owning class first.
                VideoInfo videoInfo = ConvertFormatActivity.pendingVideo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 13: {
                // Kinds 13 and 14 read the same DenoiseCompareActivity.denoiseTypes set, so the
                // two kinds behave identically.
                LinkedHashSet itemSet = DenoiseCompareActivity.denoiseTypes;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 14: {
                LinkedHashSet itemSet = DenoiseCompareActivity.denoiseTypes;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 15: {
                // Kinds 15 and 16 both read DivideAudioActivity.pendingVideoInfo and therefore act
                // the same.
                VideoInfo videoInfo = DivideAudioActivity.pendingVideoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 16: {
                VideoInfo videoInfo = DivideAudioActivity.pendingVideoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 17: {
                VideoInfo videoInfo = MergeAudioActivity.currentVideoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 18: {
                VideoInfo videoInfo = SelectVideoHandleActivity.videoInfo;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 19: {
                int value = LinkExtractionDialog.DEFAULT_VALUE;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 20: {
                int value = SaveOptionDialog.DEFAULT_VALUE;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 21: {
                // Kinds 21 and 22 both read ToolsFragment.pickerListener, a
                // PickerFileActivity.IPickerListener, and act alike.
                PickerFileActivity.IPickerListener pickerListener = ToolsFragment.pickerListener;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 22: {
                PickerFileActivity.IPickerListener pickerListener = ToolsFragment.pickerListener;
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            case 23: {
                // Kind 23 reads no field at all and goes straight to the tip, exactly as default
                // does.
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
            default: {
                // Any kind outside 0 to 23 ends here; there is no error path, so an unexpected
                // kind still shows the tip.
                RecordHelper2.showTip(progressDialog, "$progressDialog", R.string.handing_not_exit, "getString(...)");
                return;
            }
        }
    }
}
