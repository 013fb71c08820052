package com.garlerix.screen.record.feature.picker;

import static com.garlerix.screen.record.ui.ListJobsSupport.await;
import static com.garlerix.screen.record.ui.ListJobsSupport.freshStart;
import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.ui.FinishActivity;
import com.garlerix.screen.record.ui.ListJobsSupport;
import com.garlerix.screen.record.ui.fragment.ToolsFragment;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.sound.record.R;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 31 and 32: a file picked through the picker lands in the app's folder as an editable copy. */
@RunWith(RobolectricTestRunner.class)
public class ImportAudioTest {

    @After
    public void close() {
        ListJobsSupport.close();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedFileIsImportedAsAnEditableCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        freshStart();
        File picked = tone(new File(folder.getRoot(), "voice note.wav"), 0.5);
        MainActivity main = ListJobsSupport.start(MainActivity.class, null);
        // The user scrolls the Tools tab's list to "Import audio" and taps it.
        RecyclerView tools = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) {
                tools = f.getView().findViewById(R.id.rv_list);
            }
        }
        View entry = null;
        for (int i = 0; entry == null && i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = tools.getLayoutManager().findViewByPosition(i);
            if (main.getString(R.string.audio_import).equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                entry = row;
            }
        }
        entry.findViewById(R.id.rl_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        PickerFileActivity picker = ListJobsSupport.start(PickerFileActivity.class, pickerIntent);
        picker.findViewById(R.id.tv_goto_file).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File wavDir = AudioFileUtil.getWavDir(main);
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && FinishActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File[] edits = wavDir.listFiles((dir, name) -> name.endsWith("-edit.wav"));
        assertEquals(1, edits.length);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(edits[0].toPath()));
        assertEquals(true, picker.isFinishing());
    }
}
