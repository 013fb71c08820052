package com.garlerix.screen.record.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.dream.era.global.cn.network.RetrofitClient;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.app.ContextManager;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.manager.ScrRecorderController;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderConfig;
import com.garlerix.screen.record.recorder.service.XBMediaService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the recorder as the app does after privacy consent (ContextManager, then MainActivity's
 * ScrRecorderManager.init) with a microphone that plays a tone in real time, and runs
 * XBMediaService for every start command the app sends, as the system would.
 */
abstract class RecorderHarness {
    static final int TONE_HZ = 440;

    XBApplication app;
    ServiceController<XBMediaService> service;
    private int startId;
    /** The microphone gives silence while this is set. */
    volatile boolean mute;

    @Before
    public void startRecorder() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = mute ? 0 : (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * n / 44100.0));
                }
                sleep(size * 1000L / 44100);
                return size;
            }
        });
        System.setProperty(RetrofitClient.KEY_BASE_URL, "http://127.0.0.1:9/");
        // The recorder singletons outlive an earlier test's Application: start them again for this one.
        ContextManager.INSTANCE.setInitialized(false);
        ScrRecorderController.getInstance().enabled = false;
        // Settings are read from the (emptied) preferences once per process: the notification
        // switch is on in a fresh one, whatever an earlier test set.
        ScrSettingDataHelper.getInstance().setNotifyEnabled(true);
        app.initSdk();
        ScrRecorderManager manager = ScrRecorderManager.getInstance();
        manager.mInitialized = false;
        manager.mServiceNotifyInitialized = false;
        manager.mServiceIntent = null;
        manager.init(app, new ScrRecorderConfig());
        pump();
        // Card 0, the basic model: MP3 from the microphone.
        ScrSettingDataHelper.getInstance().setCardModelPosition(0);
    }

    @After
    public void stopRecorder() {
        if (service != null) {
            service.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /** Delivers the app's pending service starts to XBMediaService and runs the main thread. */
    void pump() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(XBMediaService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen on a tab ("TAB_TOOLS", "TAB_SETTINGS") and gives that tab's fragment. */
    <T extends Fragment> T openTab(String tab, Class<T> type) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("key_tab_position", tab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        pump();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The next activity the app started of the given class, skipping others. */
    Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            pump();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Zero crossings per second of the file's sound, decoded to mono PCM: twice the tone's pitch.
     * Taken as the median over the 10 ms blocks with sound, so edges and silence do not count.
     */
    static double crossingsPerSecond(File audio) throws IOException {
        File pcm = File.createTempFile("decoded", ".pcm");
        FFmpegKit.executeWithArguments(new String[]{"-y", "-i", audio.getPath(), "-f", "s16le", "-ac", "1", "-ar", "44100", pcm.getPath()});
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        pcm.delete();
        List<Integer> counts = new ArrayList<>();
        while (buf.remaining() >= 2 * 441) {
            int peak = 0;
            int crossings = 0;
            short last = 0;
            for (int i = 0; i < 441; i++) {
                short s = buf.getShort();
                peak = Math.max(peak, Math.abs(s));
                if (i > 0 && (last < 0) != (s < 0)) {
                    crossings++;
                }
                last = s;
            }
            if (peak > 2000) {
                counts.add(crossings);
            }
        }
        Collections.sort(counts);
        return counts.isEmpty() ? 0 : counts.get(counts.size() / 2) * 100.0;
    }
}
