/*
 * Writes leftover recording segments into a temporary folder and runs AudioRepairManager.repairDir
 * on it. Each test checks the count the call returns, the file it leaves and that the segments are
 * gone. Segment names take the form dot, final file name, index, extension, as in .rec.wav.0.pcm.
 */
package com.garlerix.screen.record.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start-up repair turns the segments of a recording that never stopped into the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRepairManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void leftoverPcmSegmentsBecomeOneWav() throws Exception {
        File dir = folder.getRoot();
        // 800 then 400 samples, the second continuing the first's phase, give segments of 1600 and
        // 800 bytes.
        byte[] first = sine(0, 800);
        byte[] second = sine(800, 400);
        Files.write(new File(dir, ".rec.wav.0.pcm").toPath(), first);
        Files.write(new File(dir, ".rec.wav.1.pcm").toPath(), second);

        assertEquals(1, AudioRepairManager.getInstance().repairDir(dir));

        byte[] wav = Files.readAllBytes(new File(dir, "rec.wav").toPath());
        // One 44-byte header plus the 2400 PCM bytes makes 2444 in all; the data size at offset 40
        // must read 2400 little-endian.
        assertEquals(44 + first.length + second.length, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(first.length + second.length, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The first segment's bytes must start the data, right after the header.
        assertArrayEquals(first, Arrays.copyOfRange(wav, 44, 44 + first.length));
        assertFalse(new File(dir, ".rec.wav.0.pcm").exists());
        assertFalse(new File(dir, ".rec.wav.1.pcm").exists());
    }

    @Test
    public void aRecordingMergedBeforeTheEndOnlyLosesItsSegments() throws Exception {
        File dir = folder.getRoot();
        byte[] mp3 = sine(0, 300);
        Files.write(new File(dir, ".rec.mp3.0.mp3").toPath(), mp3);
        Files.write(new File(dir, "rec.mp3").toPath(), mp3);

        // With rec.mp3 already present, nothing counts as repaired, the file stays as it was and
        // only the segment is removed.
        assertEquals(0, AudioRepairManager.getInstance().repairDir(dir));

        assertArrayEquals(mp3, Files.readAllBytes(new File(dir, "rec.mp3").toPath()));
        assertFalse(new File(dir, ".rec.mp3.0.mp3").exists());
    }

    /** 16-bit mono samples of a 440 Hz tone at 44.1 kHz. */
    private static byte[] sine(int from, int count) {
        ByteBuffer buffer = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = from; i < from + count; i++) {
            // Index i starts at from, so consecutive calls continue one tone; 12000 sets the
            // amplitude.
            buffer.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 44100.0) * 12000));
        }
        return buffer.array();
    }
}
