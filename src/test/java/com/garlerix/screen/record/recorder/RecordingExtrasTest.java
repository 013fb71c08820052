/*
 * Runs each recording extra end to end on the harness's real-time tone microphone. A test changes
 * one setting or control, starts a recording through ScrRecorderManager, and polls the shared
 * status singleton until RECORDING or FINISH; it then checks the file with XBFfmpegSDK or the
 * views it expects. The helpers status, startRecording and waitForFile wrap that polling, and
 * FinishedFiles collects every FINISH when one recording is followed at once by another. Settings
 * live in process-wide singletons, so most tests put back what they change in a finally block,
 * keeping later tests in the same process from inheriting it.
 */
package com.garlerix.screen.record.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dream.era.global.api.model.SettingsData;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.media.ffmpeg.XBFfmpegSDK;
import com.dream.era.media.ffmpeg.model.MediaInfo;
import com.dream.era.media.recorder.AudioRecordManager;
import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.helper.FloatViewEnum;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.shake.XBShakeManager;
import com.garlerix.screen.record.ui.CustomParamsActivity;
import com.garlerix.screen.record.ui.RecordingActivity;
import com.garlerix.screen.record.ui.dialog.AutoStopSettingDialog;
import com.garlerix.screen.record.ui.dialog.SetMuteStopDialog;
import com.garlerix.screen.record.ui.fragment.SettingFragment;
import com.garlerix.sound.record.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs 12-17 and 19: the floating record button, the settings that change a running recording
 * (shake, silence, auto-stop, countdown, screen off) and the custom parameters of the recorded file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingExtrasTest extends RecorderHarness {

    /**
     * Read directly from the singleton, so callers poll it through waitFor, which pumps service
     * starts and the main looper between checks.
     */
    private static ScrRecorderStatus status() {
        return ScrRecorderStatusManager.getInstance().status;
    }

    /**
     * Passes true as the second argument, unlike countdownDelaysTheStart, which passes false for
     * the notification's start with its countdown.
     */
    private void startRecording() {
        ScrRecorderManager.getInstance().startScreenRecord2(null, true);
        waitFor("recording", () -> status() == ScrRecorderStatus.RECORDING);
    }

    /**
     * The file is read only after FINISH; a later recording replaces recordFile, which is why the
     * auto-stop test collects files through FinishedFiles instead.
     */
    private File waitForFile() {
        waitFor("finish", () -> status() == ScrRecorderStatus.FINISH);
        return ScrRecorderStatusManager.getInstance().recordFile;
    }

    /** Collects the finished files, which auto-stop replaces at once with the next recording. */
    private final FinishedFiles finished = new FinishedFiles();

    /**
     * The list is copy-on-write so the test thread can read its size in waitFor while status
     * callbacks add to it.
     */
    private static class FinishedFiles implements IScrRecorderListener {
        final List<File> files = new CopyOnWriteArrayList<>();

        @Override
        public void onStatusChanged(ScrRecorderStatus status, File file, JSONObject extraData) {
            // Every other status is ignored, so the list length counts finished recordings only:
            // one after the auto-stop, two after the manual stop that follows.
            if (status == ScrRecorderStatus.FINISH) {
                files.add(file);
            }
        }

        /**
         * Frame data plays no part in these checks, so this callback does nothing.
         */
        @Override
        public void onFrameData(byte[] data, byte[] data2, int size, long pts) {
        }
    }

    @Test
    public void shakeStopsTheRecording() {
        // Robolectric's sensor manager starts with no accelerometer, so one is added before
        // recording starts.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Drops the sensor manager the shake singleton kept from an earlier test, which was set up
        // before this test's accelerometer existed.
        XBShakeManager.getInstance().sensorManager = null;
        ScrSettingDataHelper.getInstance().isShakeEnabled = true;
        // The shake switch is process-wide, so it is turned off again even when the recording
        // never finishes.
        try {
            startRecording();
            // Strong shaking for 400 ms, a sample every 20 ms.
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Twenty samples 20 ms apart span 400 ms; 25 on x with 9.8 on z gives a magnitude near
            // 26.8, well above the 9.8 of a device at rest.
            for (int i = 1; i <= 20; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{25, 0, 9.8f}).setTimestamp(i * 20_000_000L).build());
            }
            // No stop is sent, so reaching FINISH shows the shaking alone ended the recording.
            waitForFile();
        } finally {
            ScrSettingDataHelper.getInstance().isShakeEnabled = false;
        }
    }

    @Test
    public void silenceForTheSetTimeStops() {
        // The dialog needs a set-up activity to attach to.
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        SetMuteStopDialog dialog = new SetMuteStopDialog(activity, null);
        dialog.show();
        // The option is switched on before the duration field is filled, and OK then saves the 1 s
        // value.
        dialog.getLlOn().performClick();
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("1");
        dialog.findViewById(R.id.tv_ok).performClick();
        try {
            // The microphone now returns zeros, so the recording is silent from its first sample.
            mute = true;
            startRecording();
            File file = waitForFile();
            // At least 1000 ms shows the recording ran for the whole second of silence set above
            // before stopping.
            assertTrue(XBFfmpegSDK.getMediaInfo(file.getPath()).durationMs >= 1000);
        } finally {
            // Zero switches the silence stop off again; mute needs no reset because it is a field
            // of this test's own instance.
            ScrSettingDataHelper.getInstance().muteStopDuration = 0;
        }
    }

    @Test
    public void autoStopByDurationIsForMembers() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        AutoStopManager autoStop = AutoStopManager.getInstance();
        // Kept so the finally block can put the singleton's duration back.
        long duration = autoStop.durationSec;
        AutoStopSettingDialog dialog = new AutoStopSettingDialog(activity, null);
        dialog.show();
        // A 1 s duration, as the duration picker gives it.
        dialog.durationS = 1;
        dialog.findViewById(R.id.tv_ok).performClick();
        // A non-member's OK must leave the duration unchanged.
        assertEquals(duration, autoStop.durationSec);

        // Test-only: a paid membership.
        SettingsData member = new SettingsData();
        member.mBeMember = true;
        // Replaces the shared settings data; the finally block sets it back to null.
        SettingsManager.getInstance().settingsData = member;
        try {
            // A second tap after the click debounce.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            dialog.findViewById(R.id.tv_ok).performClick();
            assertEquals(1, autoStop.durationSec);
            // Registered before the start so the FINISH of the auto-stopped file is not missed.
            ScrRecorderSDK.addRecorderListener(finished);
            finished.files.clear();
            startRecording();
            waitFor("auto-stop", () -> finished.files.size() == 1);
            long recorded = XBFfmpegSDK.getMediaInfo(finished.files.get(0).getPath()).durationMs;
            // With a 1 s limit the file must run at least 1000 ms and under 1600 ms, leaving slack
            // for encoding and scheduling but failing a recording that ran well past the limit.
            assertTrue(String.valueOf(recorded), recorded >= 1000 && recorded < 1600);
            // Auto-stop records the next file at once.
            waitFor("next recording", () -> status() == ScrRecorderStatus.RECORDING);
            // The chained recording is stopped by hand, which brings the second FINISH and a list
            // of two.
            ScrRecorderSDK.stopRecording();
            waitFor("stop", () -> finished.files.size() == 2);
        } finally {
            // The status manager is a singleton, so the listener is removed or it would keep
            // collecting in later tests.
            ScrRecorderStatusManager.getInstance().removeListener(finished);
            SettingsManager.getInstance().settingsData = null;
            autoStop.durationSec = duration;
        }
    }

    @Test
    public void countdownDelaysTheStart() {
        // Overlay drawing is allowed before this start.
        ShadowSettings.setCanDrawOverlays(true);
        // Countdown option 1: three seconds.
        ScrSettingDataHelper.getInstance().countDown = 1;
        // nanoTime is monotonic, so the measured delay is not moved by wall-clock changes.
        long start = System.nanoTime();
        // As the notification's start button starts, with the countdown.
        ScrRecorderManager.getInstance().startScreenRecord2(null, false);
        waitFor("recording", () -> status() == ScrRecorderStatus.RECORDING);
        // A three-second countdown must hold the start back; 2500 ms rather than 3000 leaves room
        // for timing slack.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 2500);
        // Stopped and finished here so no recording is still running when the next test starts.
        ScrRecorderSDK.stopRecording();
        waitForFile();
    }

    @Test
    public void screenOffStops() {
        ScrSettingDataHelper.getInstance().isScreenOffEnabled = true;
        try {
            startRecording();
            // SCREEN_ON must leave the recording running; only SCREEN_OFF is expected to end it.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // pump runs the main looper so the broadcast has been handled before the status is
            // checked.
            pump();
            assertEquals(ScrRecorderStatus.RECORDING, status());
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            waitForFile();
        } finally {
            ScrSettingDataHelper.getInstance().isScreenOffEnabled = false;
        }
    }

    @Test
    public void customParametersReachTheFile() {
        ActivityController<CustomParamsActivity> screen = Robolectric.buildActivity(CustomParamsActivity.class).setup();
        CustomParamsActivity activity = screen.get();
        // Mono, 16 kHz.
        activity.findViewById(R.id.rl_audio_channel).performClick();
        SeekBar rate = activity.findViewById(R.id.sb_audio_sample);
        rate.setProgress(2);
        // setProgress alone reports no finished drag to the listener, so onStopTrackingTouch is
        // called by hand to apply position 2.
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        // The screen is taken through pause, stop and destroy before the recording starts.
        screen.pause().stop().destroy();
        try {
            startRecording();
            // Half a second of audio gives the probe enough to read the format from.
            waitFor("0.5 s", () -> AudioRecordManager.recordTime >= 500);
            ScrRecorderSDK.stopRecording();
            MediaInfo info = XBFfmpegSDK.getMediaInfo(waitForFile().getPath());
            assertEquals(16000, info.sampleRate);
            assertEquals(1, info.channels);
        } finally {
            // Defaults and card 0 are restored, matching the harness's start, so later tests
            // record the basic MP3.
            ScrSettingDataHelper.getInstance().resetToDefaults();
            ScrSettingDataHelper.getInstance().setCardModelPosition(0);
        }
    }

    @Test
    public void floatSwitchShowsTheButtonWhoseMenuStartsRecording() {
        XBFloatViewManager floats = XBFloatViewManager.getInstance();
        View settings = openTab("TAB_SETTINGS", SettingFragment.class).getView();
        // Overlay permission granted while the app runs.
        ShadowSettings.setCanDrawOverlays(true);
        try {
            settings.findViewById(R.id.iv_sw_float_view).performClick();
            assertTrue(settings.findViewById(R.id.iv_sw_float_view).isSelected());
            View bubble = floats.recordFloatView.floatView;
            WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            // The bubble must be among the views the shadow window manager holds, that is, added
            // to a window.
            assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(bubble));
            assertTrue(floats.isFloatViewVisible(FloatViewEnum.RECORDER_FLOAT_VIEW));
            // A tap on the bubble opens its menu; the first item starts recording.
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same time and point, 5 px inside the view, make a tap rather
            // than a drag.
            bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            assertTrue(floats.isFloatViewAdded(FloatViewEnum.RECORDER_FLOAT_MENU_VIEW));
            floats.recordFloatMenuView.menuView.itemViews.get(0).performClick();
            waitFor("recording", () -> status() == ScrRecorderStatus.RECORDING);
            ScrRecorderSDK.stopRecording();
            waitForFile();
        } finally {
            // Both flags live in the manager singleton and would otherwise carry into later tests.
            floats.hasPermission = false;
            floats.isFloatShowing = false;
        }
    }
}
