/*
 * Runs the real PlayAudioService bound to PlayerManager and opens PlayAudioActivity from an intent
 * captured through its own launcher helper. Playback is checked through the PlayerManager
 * singleton, the captured MediaPlayer and the activity's views. In setup, the shadow must be told
 * to return the service's binder before bindService is called, and the main looper must be idled
 * so the posted connection callback runs. Teardown destroys the activity before unbinding and
 * destroying the service.
 */
package com.garlerix.screen.record.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;
import androidx.test.core.app.ApplicationProvider;

import com.dream.era.common.SharePrefHelper;
import com.garlerix.screen.record.event.PrivacyEvent;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.PlayAudioActivity;
import com.garlerix.screen.record.ui.PlayAudioActivity.Companion;
import com.garlerix.screen.record.ui.ToolsJobSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 22: a recording tapped in the list plays in the player through the bound PlayAudioService;
 * the player's and the notification's controls change playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobTest.ShadowSpeedMediaPlayer.class)
public class PlayerJobTest {

    /** MediaPlayer's playback params are native; this keeps the last ones set. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts from params with defaults allowed, so a read before any set gets an object rather
         * than null.
         */
        private PlaybackParams params = new PlaybackParams().allowDefaults();

        /**
         * Replaces the native getter and setter with this field, so a speed set by the app can be
         * read back.
         */
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private Application app;
    private PlayAudioService service;
    private ActivityController<PlayAudioActivity> controller;
    private MediaPlayer mediaPlayer;

    @Before
    public void bindPlayer() {
        // Animations off, as the device setting does: Robolectric moves the clock along with each
        // frame, so the waveform's play animation (started whenever its thread has loaded the
        // frames) would run the clock on until the track completes.
        ValueAnimator.setDurationScale(0f);
        app = ApplicationProvider.getApplicationContext();
        // The user agreed to the privacy terms on the splash screen; the app then starts its SDKs.
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        EventBus.getDefault().post(new PrivacyEvent());
        // Keeps the most recently created MediaPlayer, which is the one the tests inspect.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        // setupService creates the service and calls onCreate.
        service = Robolectric.setupService(PlayAudioService.class);
        // Binding to PlayAudioService's component then connects to this service instance and its
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayAudioService.class), service.onBind(new Intent()));
        PlayerManager.INSTANCE.bindService(app);
        // Lets the bind's posted connection callback run.
        idle();
    }

    @After
    public void unbindPlayer() {
        // controller is set by openPlayer; each test opens one player.
        if (controller != null) {
            controller.destroy();
        }
        PlayerManager.INSTANCE.unbindService();
        service.onDestroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Three 3 s sine recordings, as the audio list holds them. */
    private List<VideoInfo> recordings() {
        List<VideoInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each file is a real 3 s WAV in the app's files dir, and the list item's title and
            // duration match it.
            File file = new File(app.getFilesDir(), "rec" + i + ".wav");
            ToolsJobSupport.tone(file, 3, 440, 8000);
            // The shadow MediaPlayer needs media info for each data source it is given: here 3000
            // ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            VideoInfo info = new VideoInfo();
            info.filePath = file.getPath();
            info.title = "rec" + i;
            info.durationMs = 3000;
            list.add(info);
        }
        return list;
    }

    /** Opens the player the way the audio list does, on list[position]. */
    private PlayAudioActivity openPlayer(List<VideoInfo> list, int position) {
        Intent[] launched = new Intent[1];
        // Only launch matters here: it records the intent, which buildActivity then uses; if
        // launch were never called, launched[0] would stay null.
        ActivityResultLauncher<Intent> launcher = new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input, ActivityOptionsCompat options) {
                launched[0] = input;
            }

            @Override
            public void unregister() {
            }

            @Override
            public ActivityResultContract<Intent, ?> getContract() {
                return null;
            }
        };
        // Builds the player intent from the list and position and passes it to the launcher.
        Companion.toPlayAudioActivity(launcher, app, list, position);
        controller = Robolectric.buildActivity(PlayAudioActivity.class, launched[0]).setup();
        idle();
        return controller.get();
    }

    @Test
    public void listItemOpensPlayerWhichPlaysItAndPausesOnTap() {
        List<VideoInfo> list = recordings();
        PlayAudioActivity activity = openPlayer(list, 1);

        // Opening the player starts the chosen item at once: position 1 plays, with its file as
        // the data source.
        assertTrue(PlayerManager.INSTANCE.isPlaying());
        assertSame(list.get(1), PlayerManager.INSTANCE.getCurVideoInfo());
        assertEquals(DataSource.toDataSource(list.get(1).filePath), shadowOf(mediaPlayer).getDataSource());
        assertEquals("rec1", activity.titleText.getText().toString());
        // 3000 ms shows as 00:03.
        assertEquals("00:03", activity.durationText.getText().toString());

        // A tap on the play button while playing pauses playback and unselects the button.
        activity.playButton.performClick();
        idle();
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        assertFalse(activity.playButton.isSelected());
    }

    @Test
    public void nextAndPreviousFollowListOrderAndLoopMode() {
        List<VideoInfo> list = recordings();
        PlayAudioActivity activity = openPlayer(list, 2);

        // Without looping the last item has no next.
        activity.nextButton.performClick();
        idle();
        // Next on the last item keeps item 2; previous then moves to item 1 and keeps playing.
        assertSame(list.get(2), PlayerManager.INSTANCE.getCurVideoInfo());
        activity.prevButton.performClick();
        idle();
        assertSame(list.get(1), PlayerManager.INSTANCE.getCurVideoInfo());
        assertTrue(PlayerManager.INSTANCE.isPlaying());

        // Loop button: none -> single -> list.
        activity.loopLayout.performClick();
        activity.loopLayout.performClick();
        idle();
        assertEquals(LoopModel.LIST_LOOP, PlayerManager.getParams().loopModel);
        activity.nextButton.performClick();
        idle();
        activity.nextButton.performClick();
        idle();
        // With list looping, next from 1 goes to 2 and then wraps to 0; previous from 0 wraps back
        // to 2, and the title follows.
        assertSame(list.get(0), PlayerManager.INSTANCE.getCurVideoInfo());
        activity.prevButton.performClick();
        idle();
        assertSame(list.get(2), PlayerManager.INSTANCE.getCurVideoInfo());
        assertEquals("rec2", activity.titleText.getText().toString());
    }

    @Test
    public void notificationPlayActionTogglesPlayback() throws Exception {
        openPlayer(recordings(), 0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Playing posts the notification under NOTIFICATION_ID.
        assertNotNull(shadowOf(manager).getNotification(PlayerNotification.NOTIFICATION_ID));

        // The play action's PendingIntent toggles playback: the first send pauses and the second
        // resumes; the close action removes the notification.
        PlayerNotification.Companion.controlIntent(app, PlayerNotification.ACTION_PLAY).send();
        idle();
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        PlayerNotification.Companion.controlIntent(app, PlayerNotification.ACTION_PLAY).send();
        idle();
        assertTrue(PlayerManager.INSTANCE.isPlaying());

        PlayerNotification.Companion.controlIntent(app, PlayerNotification.ACTION_CLOSE).send();
        idle();
        assertNull(shadowOf(manager).getNotification(PlayerNotification.NOTIFICATION_ID));
    }

    @Test
    public void chosenSpeedReachesMediaPlayer() {
        PlayAudioActivity activity = openPlayer(recordings(), 0);

        // setPlaySpeed is static; the speed reaches the MediaPlayer through the shadowed params
        // and shows as X1.5.
        PlayAudioActivity.setPlaySpeed(1.5f);
        idle();
        // Compared with no tolerance, because the shadow returns the params object the app set.
        assertEquals(1.5f, mediaPlayer.getPlaybackParams().getSpeed(), 0f);
        assertEquals("X1.5", activity.speedText.getText().toString());
    }
}
