/*
 * Drives the import flow from the main screen. openImportPicker scrolls the Tools list to the
 * import entry, taps it, picks the local option in the dialog that follows and starts
 * PickerFileActivity with the intent the main screen issued. One test returns a file from the
 * system document picker, one lists three files through a media-store provider the test registers
 * and selects them on the phone tab, and one recreates the picker. The import tests wait with
 * await until copies ending in -edit.wav appear in the app's WAV folder. Every test grants the
 * media-audio permission and calls freshStart first.
 */
package com.garlerix.screen.record.feature.picker;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ListJobsSupport.freshStart;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.FinishActivity;
import com.garlerix.screen.record.ui.ListJobsSupport;
import com.garlerix.screen.record.ui.fragment.ToolsFragment;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.sound.record.R;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 31 and 32: files picked through the picker land in the app's folder as editable copies. */
@RunWith(RobolectricTestRunner.class)
public class ImportAudioTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void close() {
        ListJobsSupport.close();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedFileIsImportedAsAnEditableCopy() throws Exception {
        // The media-audio permission is granted before any screen starts, so the screens see it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        freshStart();
        // The name holds a space; only the -edit.wav suffix of the copy is checked later.
        File picked = tone(new File(folder.getRoot(), "voice note.wav"), 0.5);
        MainActivity main = ListJobsSupport.start(MainActivity.class, null);
        PickerFileActivity picker = openImportPicker(main);
        picker.findViewById(R.id.tv_goto_file).performClick();
        // The picker's file button must ask the system for ACTION_OPEN_DOCUMENT; the result is
        // then handed back as RESULT_OK with a file Uri, in the form the system picker returns.
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File wavDir = AudioFileUtil.getWavDir(main);
        // peekNextStartedActivity leaves the intent queued, so the condition can be tested
        // repeatedly until FinishActivity has been started.
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && FinishActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File[] edits = wavDir.listFiles((dir, name) -> name.endsWith("-edit.wav"));
        assertEquals(1, edits.length);
        // The copy must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(edits[0].toPath()));
        assertEquals(true, picker.isFinishing());
    }

    /**
     * Several files chosen on the picker's "Phone files" tab (the device's media store lists them)
     * each become an editable copy in the app's folder and show in the Files tab.
     */
    @Test
    public void severalPhoneFilesAreImportedAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        freshStart();
        List<File> phoneFiles = new ArrayList<>();
        for (String name : new String[]{"first", "second", "third"}) {
            phoneFiles.add(tone(new File(folder.getRoot(), name + ".wav"), 0.3));
        }
        // Answers every query with the three files, whatever projection, selection or order is
        // asked. _ID runs 1, 2, 3 from the cursor's row count, DURATION is 300 and the date
        // columns are 0; the write methods do nothing.
        ContentProvider mediaStore = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.DATE_ADDED});
                for (File file : phoneFiles) {
                    rows.addRow(new Object[]{rows.getCount() + 1, file.getPath(), file.getName(), "", "", file.length(), 300, 0, 0});
                }
                return rows;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        // Registered under MediaStore.AUTHORITY, so the app's media-store queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        MainActivity main = ListJobsSupport.start(MainActivity.class, null);
        PickerFileActivity picker = openImportPicker(main);

        // A one-element array, because the lambda below may only capture effectively final locals.
        PickerFragment[] phoneTab = new PickerFragment[1];
        await(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                // The phone tab is the PickerFragment whose page type equals the phone_file_count
                // string.
                if (f instanceof PickerFragment && main.getString(R.string.phone_file_count).equals(((PickerFragment) f).getPageType())) {
                    phoneTab[0] = (PickerFragment) f;
                }
            }
            // Waits until that tab exists and has loaded all three rows.
            return phoneTab[0] != null && phoneTab[0].getVideoList().size() == 3;
        });
        RecyclerView rows = phoneTab[0].getRecyclerView();
        for (int i = 0; i < 3; i++) {
            // findViewByPosition returns null for rows not laid out, so each row is scrolled to
            // and the looper advanced 100 ms before it is tapped.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rows.getLayoutManager().findViewByPosition(i).performClick();
        }
        // Confirming after the three taps must yield three copies and three list entries, each
        // titled with its source name plus -edit.
        phoneTab[0].getTvConfirm().performClick();

        File wavDir = AudioFileUtil.getWavDir(main);
        await(() -> wavDir.listFiles((dir, name) -> name.endsWith("-edit.wav")).length == 3);
        List<String> titles = new ArrayList<>();
        for (VideoInfo info : VideoDataUtils.getData()) {
            titles.add(info.title);
        }
        assertTrue(titles.containsAll(List.of("first-edit", "second-edit", "third-edit")));
    }

    /** After the picker is recreated, as on rotation, each restored tab still lists its own type. */
    @Test
    public void recreatedPickerKeepsEachTabsType() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        freshStart();
        MainActivity main = ListJobsSupport.start(MainActivity.class, null);
        // A second picker built from the intent the import entry produced, so its recreation can
        // be driven through the controller.
        ActivityController<PickerFileActivity> picker = Robolectric.buildActivity(PickerFileActivity.class,
                openImportPicker(main).getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> types = new ArrayList<>();
        for (Fragment f : picker.get().getSupportFragmentManager().getFragments()) {
            // The cast assumes every fragment is a PickerFragment.
            types.add(((PickerFragment) f).getPageType());
        }

        // recreate() destroys the activity and builds it again from saved state. The restored tabs
        // must have the same types in the same order, with multi-select on.
        picker.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> restored = new ArrayList<>();
        for (Fragment f : picker.get().getSupportFragmentManager().getFragments()) {
            restored.add(((PickerFragment) f).getPageType());
            assertTrue(((PickerFragment) f).getMultiSelect());
        }
        picker.destroy();
        // A non-empty list keeps the equality check from passing on two empty lists.
        assertFalse(types.isEmpty());
        assertEquals(types, restored);
    }

    /** The user scrolls the Tools tab's list to "Import audio", taps it and chooses the phone's audio files. */
    private static PickerFileActivity openImportPicker(MainActivity main) {
        RecyclerView tools = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) {
                tools = f.getView().findViewById(R.id.rv_list);
            }
        }
        View entry = null;
        // Rows are scrolled into view one at a time until a title matches audio_import; if none
        // matches, entry stays null and the tap below throws.
        for (int i = 0; entry == null && i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = tools.getLayoutManager().findViewByPosition(i);
            if (main.getString(R.string.audio_import).equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                entry = row;
            }
        }
        entry.findViewById(R.id.rl_container).performClick();
        // The tap opens a dialog; its local option starts the picker, whose intent is taken from
        // the main activity's started activities.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        return ListJobsSupport.start(PickerFileActivity.class, pickerIntent);
    }
}
