/*
 * Drives the main recording flows from their screens and buttons and checks the output against the
 * harness's 440 Hz tone. start begins a recording as the Tools tab does and opens
 * RecordingActivity, stop taps its tick button, and both poll the status singleton;
 * assertRecording then checks the folder, name prefix, extension, duration and pitch of the file.
 * Other tests cover the notification broadcasts and their receiver's permission, listener cleanup,
 * the dial view, the free-use cap, capture consent, preview, bookmarks and the Bluetooth tile.
 * Settings and config live in process-wide singletons, so the tests that change them set them back
 * in finally blocks.
 */
package com.garlerix.screen.record.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.media.database.AudioDatabaseManager;
import com.dream.era.media.database.Bookmark;
import com.dream.era.media.ffmpeg.XBFfmpegSDK;
import com.dream.era.media.ffmpeg.model.MediaInfo;
import com.dream.era.media.recorder.AudioRecordManager;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.player.PlayerManager;
import com.garlerix.screen.record.receiver.ScrControlReceiver;
import com.garlerix.screen.record.recorder.helper.XBCodecHelper;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.recorder.service.XBMediaService;
import com.garlerix.screen.record.ui.GetMediaActivity;
import com.garlerix.screen.record.ui.RecordingActivity;
import com.garlerix.screen.record.ui.dialog.BluetoothActivityDialog;
import com.garlerix.screen.record.ui.dialog.PreviewVideoDialog;
import com.garlerix.screen.record.ui.fragment.MyVideoFragment;
import com.garlerix.screen.record.ui.fragment.ToolsFragment;
import com.garlerix.screen.record.settings.UMVipSettingsManager;
import com.garlerix.screen.record.ui.view.ScaleView;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Jobs 7, 8, 10, 11, 18 and 20: a recording started as the Tools tab starts it and stopped on the
 * recording screen gives an MP3 or WAV of the microphone's sound in the app's audio folder; the
 * free-use cap stops a non-member's start; internal audio asks for capture consent first; the
 * notification's buttons pause, resume and stop; a finished recording opens its preview; the
 * Bluetooth tile records WAV at 8 kHz mono.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest extends RecorderHarness {

    /** Starts as ToolsFragment's start button does, on the current card, and opens the screen. */
    private RecordingActivity start() {
        // The manager starts the recording; the screen is built separately because Robolectric
        // only records activities the app starts and does not launch them.
        ScrRecorderManager.getInstance().startScreenRecord2(null, true);
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class,
                RecordingActivity.Companion.createIntent(app)).setup().get();
        waitFor("recording", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.RECORDING);
        return activity;
    }

    private File stop(RecordingActivity activity) {
        // The tick button ends the recording; recordFile is read after FINISH so it names this
        // recording's file.
        activity.findViewById(R.id.iv_tick).performClick();
        waitFor("finish", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.FINISH);
        return ScrRecorderStatusManager.getInstance().recordFile;
    }

    private void assertRecording(File file, String extension, long durationMs) throws Exception {
        assertNotNull(file);
        // Both MP3 and WAV recordings are expected in the folder getWavDir returns.
        assertEquals(AudioFileUtil.getWavDir(app), file.getParentFile());
        // Not a member: the app name leads the file name.
        assertTrue(file.getName(), file.getName().startsWith(app.getString(R.string.app_name) + "APP-"));
        assertTrue(file.getName().endsWith(extension));
        MediaInfo info = XBFfmpegSDK.getMediaInfo(file.getPath());
        // Allows 300 ms either way between the probed duration and the recorder's own count.
        assertEquals(durationMs, info.durationMs, 300);
        // A 440 Hz sine crosses zero twice per cycle, so about 880 crossings per second are
        // expected, within 50; a silent or wrongly resampled file lands far off.
        assertEquals(2 * TONE_HZ, crossingsPerSecond(file), 50);
    }

    @Test
    public void startFromToolsStopOnRecordingScreenGivesMp3AndWav() throws Exception {
        RecordingActivity activity = start();
        waitFor("1 s", () -> AudioRecordManager.recordTime >= 1000);
        // recordTime is read after the stop, so the expected duration is the recorder's final
        // count.
        assertRecording(stop(activity), ".mp3", AudioRecordManager.recordTime);

        // The custom card set to WAV.
        ScrSettingDataHelper.getInstance().setAudioFormat(1);
        // Moves from card 0 to the custom card, whose format was just set to 1 for WAV; format 0
        // puts MP3 back after the check.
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
        // Sleeps in real time, since the harness microphone keeps producing the tone during the
        // pause.
        sleep(1000);
        activity.findViewById(R.id.iv_start_recorder).performClick();
        waitFor("1.2 s", () -> AudioRecordManager.recordTime >= 1200);
        File file = stop(activity);
        assertRecording(file, ".mp3", AudioRecordManager.recordTime);
        // Had the paused second been kept the file would run about 2.2 s; anything over 1.9 s
        // fails.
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
        // A non-empty file shows audio was written across the pause and resume.
        assertTrue(ScrRecorderStatusManager.getInstance().recordFile.length() > 0);
    }

    /** Before Android 13 the buttons' receiver is exported, so it requires the app's own permission. */
    @Test
    public void belowAndroid13TheControlReceiverNeedsTheAppsPermission() throws Exception {
        // The harness's service is destroyed first, so the receiver found below is the one
        // registered by the service created under SDK 32.
        service.destroy();
        // SDK_INT is raised back to 35 in finally, so a failing create does not leave later tests
        // on SDK 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            service = Robolectric.buildService(XBMediaService.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        String permission = app.getPackageName() + ".permission.RECORDER_CONTROL";
        ShadowApplication.Wrapper control = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ScrControlReceiver).findFirst().get();
        // A signature-level permission limits senders of the control broadcasts to apps signed
        // with the same certificate.
        assertEquals(permission, control.broadcastPermission);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
    }

    /** Each tab of a closed main screen stops listening to the recorder. */
    @Test
    public void closedMainScreenLeavesNoRecorderOrPlayerListener() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("key_tab_position", "TAB_TOOLS")).setup();
        pump();
        List<Fragment> tabs = main.get().getSupportFragmentManager().getFragments();
        // Both the Tools and MyVideo tabs must be listening to the recorder after setup.
        assertTrue(ScrRecorderStatusManager.getInstance().listeners.containsAll(tabs.stream()
                .filter(f -> f instanceof ToolsFragment || f instanceof MyVideoFragment).collect(Collectors.toList())));
        // PlayerManager's static list is read by reflection; MyVideo must be in it while the
        // screen is open.
        List<?> players = ReflectionHelpers.getStaticField(PlayerManager.class, "listeners");
        assertTrue(tabs.stream().anyMatch(tab -> tab instanceof MyVideoFragment && players.contains(tab)));
        main.destroy();
        // After destroy no tab may remain in either list, where a static reference would keep the
        // closed fragments alive.
        for (Fragment tab : tabs) {
            assertFalse(tab.toString(), ScrRecorderStatusManager.getInstance().listeners.contains(tab));
            assertFalse(tab.toString(), players.contains(tab));
        }
    }

    /** A short drag over the top of the Tools tab's card dial turns it by that much, not a full turn. */
    @Test
    public void dragOverTheTopOfTheDialTurnsItByTheDrag() {
        ScaleView dial = openTab("TAB_TOOLS", ToolsFragment.class).getView().findViewById(R.id.arc_scaleview);
        // A point half the arc radius above the centre, moved 10 px from 5 left of centre to 5
        // right, is a short drag across the top of the arc.
        float above = dial.centerY - dial.arcRadius / 2f;
        float before = dial.currentAngle;
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.centerX - 5, above, 0));
        dial.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dial.centerX + 5, above, 0));
        // The angle may change by less than 30; a jump near a full turn fails.
        assertTrue(before + " -> " + dial.currentAngle, Math.abs(dial.currentAngle - before) < 30);
    }

    /** A dial laid out as a line and then switched to an arc is measured again as an arc. */
    @Test
    public void lineDialSwitchedToArcGetsAnArc() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Laid out first as a line, so any measurement from the first layout is for a line.
        ScaleView dial = new ScaleView(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scaleShape, "line").build());
        screen.setContentView(dial);
        pump();
        dial.setShape2Arc(true);
        // pump runs the layout the switch needs; a positive arcRadius shows the view was measured
        // as an arc.
        pump();
        assertTrue(dial.arcRadius > 0);
    }

    @Test
    public void freeUseCapBlocksANonMemberOnceReached() {
        // Remote config's vip_config allows one more recording today than already made.
        RecordCountManager counter = RecordCountManager.getInstance();
        // max_count is set one above the count already made, so exactly one more recording fits
        // under the cap.
        UMVipSettingsManager.getInstance().configJson = "{\"record_count_vip_config\":{\"record_days\":[-1],"
                + "\"max_count\":[" + (counter.mLastCount + 1) + "]}}";
        // A new instance is built after the config is set, and its level lists are copied into the
        // singleton the app uses.
        RecordCountManager configured = new RecordCountManager();
        counter.mLevelDays = configured.mLevelDays;
        counter.mLevelMaxCounts = configured.mLevelMaxCounts;
        try {
            // Uses the last allowed recording.
            stop(start());
            pump();

            ScrRecorderManager.getInstance().startScreenRecord2(null, true);
            pump();
            // The start after the cap must leave the codec helper at 101 and show the free-count
            // dialog.
            assertEquals(101, XBCodecHelper.getInstance().status);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.dialog_less_free_count_error_title),
                    ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            dialog.findViewById(R.id.tv_ok).performClick();
            // OK opens the VIP page, telling it where the user came from.
            assertEquals("RecordCountManager", VIPActivity2.eventSource);
        } finally {
            // Empty levels and config are put back so the cap does not reach later tests.
            counter.mLevelDays = new ArrayList();
            counter.mLevelMaxCounts = new ArrayList();
            UMVipSettingsManager.getInstance().configJson = "";
        }
    }

    @Test
    public void internalAudioAsksCaptureConsentAndHandsItToTheRecorder() {
        // Card 4, internal audio only.
        ScrSettingDataHelper.getInstance().setCardModelPosition(4);
        try {
            // Internal audio needs capture consent, so the start opens GetMediaActivity, which the
            // test builds from the intent the app started.
            ScrRecorderManager.getInstance().startScreenRecord2(null, true);
            GetMediaActivity consent = Robolectric.buildActivity(GetMediaActivity.class,
                    nextStarted(GetMediaActivity.class)).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(consent).getNextStartedActivityForResult();
            assertEquals(1000, ask.requestCode);
            // The system's consent page answers OK with the projection's token, which allows audio.
            Bundle token = new Bundle();
            // The binder answers every call with no exception and the int 1, so each query the
            // MediaProjection makes on the token gets a successful reply.
            token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                }
            });
            // RESULT_OK with the token is delivered to the consent screen, which must build a
            // projection and give it to XBCodecHelper.
            shadowOf(consent).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(token));
            pump();
            MediaProjection projection = XBCodecHelper.getInstance().mediaProjection;
            assertNotNull(projection);
            // 800 ms later the recorder starts with it. (Robolectric's audio service cannot register
            // the playback-capture policy, so the capture itself ends there with an error.)
            waitFor("the recorder", () -> AudioRecordManager.audioConfig != null
                    && AudioRecordManager.audioConfig.projection == projection);
            ScrRecorderSDK.stopRecording();
            pump();
        } finally {
            // The granted flag is set back to false for later tests.
            ScrRecorderManager.getInstance().setGrantedPermission2(false);
        }
    }

    @Test
    public void finishedRecordingOpensItsPreview() {
        ScrSettingDataHelper.getInstance().isPreviewEnabled = true;
        File file = stop(start());
        pump();
        // The preview is an activity found by class among those started, carrying the recorded
        // path under file_path_name.
        Intent preview = nextStarted(PreviewVideoDialog.class);
        assertEquals(file.getPath(), preview.getStringExtra("file_path_name"));
        PreviewVideoDialog dialog = Robolectric.buildActivity(PreviewVideoDialog.class, preview).setup().get();
        // The title is the file name without its .mp3 extension.
        assertEquals(file.getName().replace(".mp3", ""),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void bookmarkMarksTheRecordingPosition() throws Exception {
        RecordingActivity activity = start();
        waitFor("0.5 s", () -> AudioRecordManager.recordTime >= 500);
        // One tap adds one bookmark at the current position, which must be at least the 0.5 s
        // already recorded.
        activity.findViewById(R.id.iv_bookmark_list).performClick();
        RecyclerView marks = activity.findViewById(R.id.rv_bookmark_list);
        waitFor("bookmark", () -> marks.getAdapter().getItemCount() == 1);
        // Bookmarks are looked up by the output path of the running recording.
        String path = XBCodecHelper.getInstance().outputPath;
        // Room refuses queries on the main thread.
        List<Bookmark> stored = Executors.newSingleThreadExecutor()
                .submit(() -> AudioDatabaseManager.getBookmarkListByPathName(path)).get();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).positionMs >= 500);
        stop(activity);
    }

    @Test
    public void bluetoothTileRecordsWavAt8kMono() throws Exception {
        ToolsFragment tools = openTab("TAB_TOOLS", ToolsFragment.class);
        int position = 0;
        // The tile is found by type rather than a fixed index, so a reordered tools list still
        // finds it.
        while (!"audio_bluetooth_record".equals(ToolsFragment.toolsList.get(position).getType())) {
            position++;
        }
        RecyclerView list = tools.getView().findViewById(R.id.rv_list);
        list.scrollToPosition(position);
        list.measure(0, 0);
        // Measured and laid out at 1080 by 1920 so the view holder at that position exists to be
        // clicked.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_container).performClick();
        ScrSettingDataHelper settings = ScrSettingDataHelper.getInstance();
        try {
            // The custom card, with Bluetooth recording on.
            assertEquals(settings.getPresetCardModels().size(), settings.cardModelPosition);
            assertTrue(settings.getCurrentCardModel().getRecordConfig().enabled);
            RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class,
                    nextStarted(RecordingActivity.class)).setup().get();
            // Without Bluetooth SCO the Bluetooth error dialog shows.
            activity.findViewById(R.id.iv_start_recorder).performClick();
            // Robolectric's audio manager reports no SCO until told otherwise, so the first start
            // must end in ERROR and open the Bluetooth dialog.
            waitFor("error", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.ERROR);
            nextStarted(BluetoothActivityDialog.class);
            AudioManager audio = app.getSystemService(AudioManager.class);
            shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
            activity.findViewById(R.id.iv_start_recorder).performClick();
            waitFor("recording", () -> ScrRecorderStatusManager.getInstance().status == ScrRecorderStatus.RECORDING);
            // SCO must be on while recording and, as checked after the stop, off again once it
            // ends.
            assertTrue(audio.isBluetoothScoOn());
            waitFor("0.5 s", () -> AudioRecordManager.recordTime >= 500);
            File file = stop(activity);
            assertFalse(audio.isBluetoothScoOn());
            assertTrue(file.getName().endsWith(".wav"));
            MediaInfo info = XBFfmpegSDK.getMediaInfo(file.getPath());
            // 8 kHz mono WAV is the Bluetooth card's expected output.
            assertEquals(8000, info.sampleRate);
            assertEquals(1, info.channels);
        } finally {
            // Defaults and card 0 are restored whether or not the checks pass.
            settings.resetToDefaults();
            settings.setCardModelPosition(0);
        }
    }
}
