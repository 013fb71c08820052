/*
 * Checks the result screen in a single test. A 0.3 s tone written to the app's WAV folder is
 * turned into a VideoInfo by getAudioInfo and into an intent by createIntent. FinishActivity is
 * then started through ListJobsSupport, and the test reads its title, the use count stored in
 * shared preferences, and the activity that its go-to-view button starts. freshStart before the
 * test and close() after it reset the storage choice and the app's static state.
 */
package com.garlerix.screen.record.ui;

import static com.garlerix.screen.record.ui.ToolsJobSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.garlerix.screen.record.MainActivity;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.sound.record.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 30: the result screen counts one use and leads to the Audio tab. */
@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest {

    @After
    public void close() {
        ListJobsSupport.close();
    }

    @Test
    public void countsOneUseAndOpensTheAudioTab() throws Exception {
        ListJobsSupport.freshStart();
        File result = tone(new File(AudioFileUtil.getWavDir(RuntimeEnvironment.getApplication()), "result.wav"), 0.3);
        // The count is read before the screen starts; showing the screen must store one more, so 5
        // before becomes 6 under rc_all_count.
        int before = RecordCountManager.getInstance().mAllCount;

        Intent intent = FinishActivity.createIntent(RuntimeEnvironment.getApplication(), VideoDataUtils.getAudioInfo(result.getPath()));
        FinishActivity finish = ListJobsSupport.start(FinishActivity.class, intent);

        // The title is the file name without its extension: result.wav shows as result.
        assertEquals("result", ((TextView) finish.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(before + 1, SharePrefHelper.getInstance().getInt(0, "rc_all_count"));
        finish.findViewById(R.id.tv_goto_view).performClick();
        Intent main = shadowOf(finish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tab is passed as the string extra key_tab_position.
        assertEquals("TAB_AUDIO", main.getStringExtra("key_tab_position"));
    }
}
