/*
 * Covers intents that arrive through DeepLinkActivity. Each test builds that activity with the
 * incoming intent, asserts it started the main screen, and builds the main screen from that
 * forwarded intent. A shared WAV must end up as exactly one new file in the app's audio folder,
 * with the same bytes. A plain xbapp20 link must open the main screen with no toast and no further
 * activity. In both cases no pending intent may be left in ToolsHelper. Before each test, consent
 * is stored and a PrivacyEvent is posted.
 */
package com.garlerix.screen.record.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.media.recorder.wav.WavUtils;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.screen.record.tools.ToolsHelper;
import com.garlerix.screen.record.utils.AudioFileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 4 and 5: media shared from another app, and the xbapp20 deep link, come in through
 * DeepLinkActivity and are handled by the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkShareTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void consentGiven() {
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        // Posting the event lets anything already registered on the default bus react to the
        // stored consent.
        EventBus.getDefault().post(new PrivacyEvent());
    }

    /** DeepLinkActivity hands the intent on; the main screen it opens handles it. */
    private static MainActivity through(Intent incoming) {
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, incoming).setup().get();
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        // Fails here if DeepLinkActivity started anything other than the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void sharedAudioIsCopiedIntoTheAudioFolder() throws Exception {
        byte[] wav = toneWav();
        File shared = folder.newFile("shared-tone.wav");
        Files.write(shared.toPath(), wav);
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/wav")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));

        // the storage path is cached for the process: files of earlier tests may lie there
        File wavDir = AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication());
        // Names already present are kept so that only a .wav file created by this share counts as
        // the copy.
        List<String> earlier = Arrays.asList(wavDir.list());
        MainActivity main = through(send);
        File[] copies = null;
        // The copy runs on a worker thread and reports on the main thread.
        for (int i = 0; i < 100 && (copies == null || copies.length == 0); i++) {
            // Up to 100 rounds, 50 ms apart, about 5 seconds in all; each round idles the main
            // looper so the main-thread report can run, and the loop stops at the first round that
            // finds a new file.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            copies = wavDir.listFiles((dir, name) -> name.endsWith(".wav") && !earlier.contains(name));
        }
        assertNotNull(copies);
        assertEquals(1, copies.length);
        assertArrayEquals(wav, Files.readAllBytes(copies[0].toPath()));
        // A null pending intent shows the main screen consumed the share rather than holding it
        // for later.
        assertNull(ToolsHelper.pendingIntent);
    }

    @Test
    public void xbapp20LinkOpensTheMainScreenSilently() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("xbapp20://open"));

        MainActivity main = through(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ToolsHelper.pendingIntent);
        assertNull(ShadowToast.getLatestToast());
        // Opening silently means no toast was shown and the main screen started no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Half a second of a 440 Hz tone as a 16-bit mono WAV. */
    private static byte[] toneWav() throws Exception {
        // 22050 samples at 44100 Hz is half a second, and at two bytes each the PCM takes 44100
        // bytes.
        int samples = 22050;
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            // Each sample is the sine value times 12000, which stays inside the signed 16-bit
            // range.
            pcm.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 44100.0) * 12000));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header declares samples * 2 data bytes at 44100 Hz and one channel; these exact
        // bytes are what the copy is compared against.
        out.write(WavUtils.buildHeader(samples * 2L, 44100, 1));
        out.write(pcm.array());
        return out.toByteArray();
    }
}
