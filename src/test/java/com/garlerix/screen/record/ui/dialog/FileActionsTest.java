/*
 * Exercises the per-recording menu on the audio list. Each test writes tone files into the
 * recordings directory, opens the audio tab through ListJobsSupport, and taps the first row's more
 * button and then an entry of the latest dialog. It then checks files on disk, the static video
 * list and the activities that were started. The ringtone tests make an MP3 through the app's
 * ffmpeg SDK and stand in for the media store with Robolectric's content-resolver shadow: a
 * registered output stream takes (or refuses) the copied bytes, and a one-row cursor answers the
 * path lookup.
 */
package com.garlerix.screen.record.ui.dialog;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ListJobsSupport.openAudioTab;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.media.ffmpeg.XBFfmpegSDK;
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback;
import com.dream.era.media.ffmpeg.model.AudioFormat;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.ui.FinishActivity;
import com.garlerix.screen.record.ui.ListJobsSupport;
import com.garlerix.screen.record.ui.fragment.MyVideoFragment;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Jobs 24-27: the actions of a recording's "more" menu on the Audio tab. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @After
    public void close() {
        // Runs after every test, pairing with freshStart in the set-up.
        ListJobsSupport.close();
    }

    /**
     * Recordings directory of the app, fetched anew before each test.
     */
    private File wavDir;

    @Before
    public void setUp() {
        ListJobsSupport.freshStart();
        wavDir = AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication());
    }

    /** Opens the "more" menu of the first row and taps one of its entries. */
    private static void tapMenu(MainActivity main, int id) {
        // Always acts on adapter position 0, so the recording under test must be the first row,
        // and that row must be laid out or the view holder is null. The second click goes to
        // whatever dialog was shown last, which must be the menu the first click opened.
        RecyclerView list = main.findViewById(R.id.main_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void renameChangesTheFileAndTheList() throws Exception {
        // 0.3 s of the default tone.
        File old = tone(new File(wavDir, "talk.wav"), 0.3);
        MainActivity main = openAudioTab("talk");
        tapMenu(main, R.id.ll_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("meeting");
        rename.findViewById(R.id.tv_ok).performClick();
        // Waits until the dialog is gone before looking at the disk, so the checks see the state
        // after the OK handling.
        await(() -> !rename.isShowing());
        assertFalse(old.exists());
        assertTrue(new File(wavDir, "meeting.wav").exists());
        // The rename must also reach the shared static list, not only the file.
        assertEquals("meeting", MyVideoFragment.videoList.get(0).title);
    }

    @Test
    public void copyTrashAndQuickCompress() throws Exception {
        // Two seconds of tone, long enough that the compressed MP3 is expected to come out smaller
        // than the WAV.
        File source = tone(new File(wavDir, "memo.wav"), 2);
        MainActivity main = openAudioTab("memo");

        tapMenu(main, R.id.ll_copy);
        // The copy's name is the title, a dash, the localised "copy" string and ".wav". Its bytes
        // are compared right after the tap, while the list growing to two rows is awaited
        // separately.
        File copy = new File(wavDir, "memo-" + main.getString(R.string.copy) + ".wav");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        await(() -> MyVideoFragment.videoList.size() == 2);

        // The copy is the first row; trashing it leaves the list while its file waits in the bin.
        tapMenu(main, R.id.iv_delete);
        // Trashing records the path with ClearCacheManager and keeps the file on disk; only the
        // list entry goes, leaving one row.
        assertTrue(ClearCacheManager.containsPath(copy.getAbsolutePath()));
        assertTrue(copy.exists());
        assertEquals(1, MyVideoFragment.videoList.size());

        tapMenu(main, R.id.ll_opt);
        // Completion is detected by FinishActivity being the next started activity; peek leaves
        // the intent in the queue.
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && FinishActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The output takes the source title plus a fixed suffix and the .mp3 extension, in the
        // same directory.
        File compressed = new File(wavDir, "memo-压缩.mp3");
        assertTrue(compressed.length() > 0);
        assertTrue(compressed.length() < source.length());
    }

    @Test
    public void saveCopiesTheRecordingToMusic() throws Exception {
        // Granted up front so the save action runs with media read permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File source = tone(new File(wavDir, "song.wav"), 0.3);
        MainActivity main = openAudioTab("song");
        tapMenu(main, R.id.ll_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_music).performClick();
        // Expected target: an ARecorder folder inside the public Music directory, under the same
        // file name.
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ARecorder"), "song.wav");
        // The save finishes asynchronously, so the test waits for the target file before comparing
        // bytes.
        await(saved::exists);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void ringtoneIsSetForAnMp3Only() throws Exception {
        // The WAV is written one level above the recordings directory, so only bell.mp3 appears in
        // the list.
        File mp3 = mp3(tone(new File(wavDir.getParentFile(), "bell.wav"), 0.5), new File(wavDir, "bell.mp3"));
        MainActivity main = openAudioTab("bell");

        // Without the write-settings grant the menu asks for it first (the app op defers to the grant).
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        tapMenu(main, R.id.ll_ringtone);
        // The first tap only starts the write-settings screen; no ringtone is set yet.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The media store's first new entry gets id 1.
        Uri entry = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures every byte the app writes into the new media entry.
        shadowOf(resolver).registerOutputStream(entry, written);
        // Answers any query with the MP3's path, standing in for the entry's stored location.
        shadowOf(resolver).setCursor(new PathCursor(mp3.getAbsolutePath()));
        tapMenu(main, R.id.ll_ringtone);

        // Three checks: the default ringtone is the new entry, the entry holds exactly the MP3's
        // bytes, and the first insert used the file name as display name.
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), written.toByteArray());
        assertEquals("bell.mp3", shadowOf(resolver).getInsertStatements().get(0).getContentValues().get("_display_name"));
    }

    @Test
    public void failedRingtoneCopySetsNoRingtone() throws Exception {
        mp3(tone(new File(wavDir.getParentFile(), "bell.wav"), 0.5), new File(wavDir, "bell.mp3"));
        MainActivity main = openAudioTab("bell");
        // Permission is granted before the only tap, so the flow goes straight to copying.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Uri entry = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        // Every write throws, so copying into the new entry fails; the expected outcome is that no
        // default ringtone is set at all.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(entry, new java.io.OutputStream() {
            @Override
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        });
        tapMenu(main, R.id.ll_ringtone);
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    /** Encodes wav to MP3 through the app's ffmpeg SDK. */
    private static File mp3(File wav, File out) throws Exception {
        // A one-element array lets the anonymous callback flip the flag. Success and error both
        // set it, so the wait ends either way; whether it worked is judged afterwards by the
        // output length.
        boolean[] done = {false};
        // The SDK is a shared instance configured through setters, so input, output, format and
        // callback must all be set before convert.
        XBFfmpegSDK sdk = XBFfmpegSDK.getInstance();
        sdk.setInputFile(wav);
        sdk.setOutputFile(out);
        sdk.setAudioFormat(AudioFormat.MP3);
        sdk.setCallback(new IFfmpegCallback() {
            @Override
            public void onSuccess(File file) {
                done[0] = true;
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onError(String msg, long progress, int code, Exception e) {
                done[0] = true;
            }
        });
        sdk.convert();
        await(() -> done[0]);
        assertTrue(out.length() > 0);
        return out;
    }

    /** The media store's answer to "where is this entry": one row with its _data path. */
    private static final class PathCursor extends BaseCursor {
        private final String path;

        PathCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return 0;
        }

        @Override
        public String getString(int columnIndex) {
            return path;
        }

        @Override
        public void close() {
        }
    }
}
