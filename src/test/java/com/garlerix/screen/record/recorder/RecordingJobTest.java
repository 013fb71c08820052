package com.garlerix.screen.record.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.media.ffmpeg.XBFfmpegSDK;
import com.dream.era.media.ffmpeg.model.MediaInfo;
import com.dream.era.media.recorder.AudioRecordManager;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.recorder.helper.XBCodecHelper;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.RecordingActivity;
import com.garlerix.screen.record.settings.UMVipSettingsManager;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Jobs 7, 8 and 11: a recording started as the Tools tab starts it and stopped on the recording screen
 * gives an MP3 or WAV of the microphone's sound in the app's audio folder; the free-use cap stops
 * a non-member's start; the notification's buttons pause, resume and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest extends RecorderHarness {

    /** Starts as ToolsFragment's start button does, on the current card, and opens the screen. */
    private RecordingActivity start() {
        ScrRecorderManager.getInstance().startScreenRecord2(null, true);
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class,
                RecordingActivity.Companion.createIntent(app)).setup().get();
        waitFor("recording", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.RECORDING);
        return activity;
    }

    private File stop(RecordingActivity activity) {
        activity.findViewById(R.id.iv_tick).performClick();
        waitFor("finish", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.FINISH);
        return ScrRecorderStatusManager.getInstance().recordFile;
    }

    private void assertRecording(File file, String extension, long durationMs) throws Exception {
        assertNotNull(file);
        assertEquals(AudioFileUtil.getWavDir(app), file.getParentFile());
        // Not a member: the app name leads the file name.
        assertTrue(file.getName(), file.getName().startsWith(app.getString(R.string.app_name) + "APP-"));
        assertTrue(file.getName().endsWith(extension));
        MediaInfo info = XBFfmpegSDK.getMediaInfo(file.getPath());
        assertEquals(durationMs, info.durationMs, 300);
        assertEquals(2 * TONE_HZ, crossingsPerSecond(file), 50);
    }

    @Test
    public void startFromToolsStopOnRecordingScreenGivesMp3AndWav() throws Exception {
        RecordingActivity activity = start();
        waitFor("1 s", () -> AudioRecordManager.recordTime >= 1000);
        assertRecording(stop(activity), ".mp3", AudioRecordManager.recordTime);

        // The custom card set to WAV.
        ScrSettingDataHelper.getInstance().setAudioFormat(1);
        ScrSettingDataHelper.getInstance().resetCardModelPosition();
        activity = start();
        waitFor("1 s", () -> AudioRecordManager.recordTime >= 1000);
        assertRecording(stop(activity), ".wav", AudioRecordManager.recordTime);
        ScrSettingDataHelper.getInstance().setAudioFormat(0);
    }

    @Test
    public void pausedPartIsLeftOut() throws Exception {
        RecordingActivity activity = start();
        waitFor("0.6 s", () -> AudioRecordManager.recordTime >= 600);
        // The record button pauses a running recording and resumes a paused one.
        activity.findViewById(R.id.iv_start_recorder).performClick();
        waitFor("pause", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.PAUSE);
        sleep(1000);
        activity.findViewById(R.id.iv_start_recorder).performClick();
        waitFor("1.2 s", () -> AudioRecordManager.recordTime >= 1200);
        File file = stop(activity);
        assertRecording(file, ".mp3", AudioRecordManager.recordTime);
        assertFalse(XBFfmpegSDK.getMediaInfo(file.getPath()).durationMs > 1900);
    }

    @Test
    public void notificationButtonsPauseResumeAndStop() {
        start();
        // The broadcasts the notification's buttons send, received while the service runs.
        app.sendBroadcast(new Intent("scr_audio_pause"));
        waitFor("pause", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.PAUSE);
        app.sendBroadcast(new Intent("scr_audio_resume"));
        waitFor("resume", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.RECORDING);
        app.sendBroadcast(new Intent("scr_audio_stop"));
        waitFor("stop", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.FINISH);
        assertTrue(ScrRecorderStatusManager.getInstance().recordFile.length() > 0);
    }

    @Test
    public void freeUseCapBlocksANonMemberOnceReached() {
        // Remote config's vip_config allows one more recording today than already made.
        RecordCountManager counter = RecordCountManager.getInstance();
        UMVipSettingsManager.getInstance().configJson = "{\"record_count_vip_config\":{\"record_days\":[-1],"
                + "\"max_count\":[" + (counter.mLastCount + 1) + "]}}";
        RecordCountManager configured = new RecordCountManager();
        counter.mLevelDays = configured.mLevelDays;
        counter.mLevelMaxCounts = configured.mLevelMaxCounts;
        try {
            stop(start());
            pump();

            ScrRecorderManager.getInstance().startScreenRecord2(null, true);
            pump();
            assertEquals(101, XBCodecHelper.getInstance().status);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.dialog_less_free_count_error_title),
                    ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            dialog.findViewById(R.id.tv_ok).performClick();
            // OK opens the VIP page, telling it where the user came from.
            assertEquals("RecordCountManager", VIPActivity2.eventSource);
        } finally {
            counter.mLevelDays = new ArrayList();
            counter.mLevelMaxCounts = new ArrayList();
            UMVipSettingsManager.getInstance().configJson = "";
        }
    }
}
