/*
 * Drives the single-radio player activity under Robolectric and checks what the screen's actions
 * do to its views, the shared PlaybackManager singleton, the stream service's foreground
 * notification and the logged player broadcasts. Most tests call openPlayer, then click views and
 * idle the main looper so queued work runs before they assert. Intents the screen starts for the
 * service are handed over with deliverServiceIntents, and waitFor polls a condition until
 * asynchronous playback state catches up. The last two tests build the activity with no
 * configuration loaded and follow the loading dialog it shows.
 */
package com.bravemex.BBCradionorfolk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import eu.gsottbauer.equalizerview.EqualizerView;
import unnamed.AppExecutors;
import unnamed.ConfigRepository;
import unnamed.PlaybackManager;

/** The player screen of single-app mode, playing the stand-in server's stream. */
public class PlayerScreenTest extends AppTestCase {

    /**
     * Set by openPlayer, or directly by the tests that build the activity without a configuration.
     */
    private XSingleRadioMainActivity activity;
    /**
     * Root layout of the player, looked up once so helpers can find child views relative to it.
     */
    private View screen;

    /**
     * The edits go unchanged to loadConfig before the activity is built, so the screen starts with
     * a configuration and never shows the loading dialog seen in the configuration-less tests.
     */
    private void openPlayer(String... configEdits) throws Exception {
        loadConfig(configEdits);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before the first click.
        activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
        screen = activity.findViewById(R.id.layout_container);
    }

    /** Clicks a view and lets the main thread run, which re-enables ButterKnife's click handling. */
    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the sleep-mode menu and picks a row of the newest dialog's list; row 1 starts a
     * five-minute countdown and row 0 turns the timer off. Delivering service intents and idling
     * afterwards lets the choice reach the service and the countdown view.
     */
    private void chooseSleepTime(int position) {
        shadowOf(activity).clickMenuItem(R.id.action_sleep_mode);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row position is passed as both the position and the item id.
        choices.performItemClick(choices, position, position);
        deliverServiceIntents();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playIcon() {
        // Reports the resource id the play button's drawable came from, so tests can tell the play
        // icon from the pause icon; Robolectric gives -1 for a drawable not built from a resource.
        return shadowOf(((ImageView) screen.findViewById(R.id.fb_play)).getDrawable()).getCreatedFromResId();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playButtonPlaysPausesAndResumesTheFirstRadio() throws Exception {
        openPlayer();
        click(R.id.fb_play);
        // Putting deliverServiceIntents inside the condition hands pending service intents over on
        // every poll; the null check only lets the call sit in the boolean expression.
        waitFor(() -> deliverServiceIntents() != null && PlaybackManager.getInstance().isPlaying());
        assertEquals(1, PlaybackManager.getInstance().getCurrentRadio().getId());
        // LOADING must be logged before PLAY; if PLAY were missing its index of -1 would make this
        // fail.
        assertTrue(playerActions().indexOf(".action.ACTION_LOADING") < playerActions().indexOf(".action.ACTION_PLAY"));
        assertEquals(R.drawable.ic_pause_white_36dp, playIcon());
        assertTrue(((EqualizerView) screen.findViewById(R.id.equalizer)).isAnimating());
        // Playback moves the service to the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // A second click pauses; the third must resume the same radio, id 1, and bring the pause
        // icon back.
        click(R.id.fb_play);
        deliverServiceIntents();
        waitFor(() -> playerActions().contains(".action.ACTION_PAUSE"));
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, playIcon());

        click(R.id.fb_play);
        deliverServiceIntents();
        waitFor(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals(1, PlaybackManager.getInstance().getCurrentRadio().getId());
        assertEquals(R.drawable.ic_pause_white_36dp, playIcon());
    }

    @Test
    public void streamTitlesReachTheScreenTheNotificationAndTheCoverArt() throws Exception {
        openPlayer();
        click(R.id.fb_play);
        // Song and singer come from the stream's metadata and are shown in separate text views.
        waitFor(() -> deliverServiceIntents() != null && "Morning Song".equals(text(screen, R.id.tv_song)));
        assertEquals("Norfolk Singers", text(screen, R.id.tv_singer));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // apply(app, null) inflates the notification's expanded RemoteViews so its text can be
        // read; singer and song are joined with " - ".
        assertEquals("Norfolk Singers - Morning Song", text(notification.bigContentView.apply(app, null), R.id.tv_info));
        // Waits for a broadcast whose "value" extra carries the cover-art address for the current
        // song.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "http://localhost:8089/art/morning-song.png".equals(intent.getStringExtra("value"))));
        ImageView cover = screen.findViewById(R.id.img_cover_art);
        // -1 means the cover no longer shows a resource placeholder but an image built at runtime.
        waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);

        // The next title arrives; the rest of the test checks that this track brings no new cover
        // art.
        waitFor(() -> "Unlisted Demo".equals(text(screen, R.id.tv_song)));
        // The index of the last cover-art broadcast is recorded, half a second of real time
        // passes, and one pass of waitFor runs with a condition already true; an unchanged index
        // proves no later cover update was sent.
        int covers = playerActions().lastIndexOf(".action.ACTION_UPDATE_COVER_ART");
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(covers, playerActions().lastIndexOf(".action.ACTION_UPDATE_COVER_ART"));
        assertEquals(null, PlaybackManager.getInstance().getCurrentTrack().coverUrl);
    }

    @Test
    public void aStreamThatFailsToPrepareShowsTheErrorToast() throws Exception {
        openPlayer();
        // Each new media player gets a 600000 ms duration and a negative preparation delay, which
        // keeps the shadow player from finishing prepare on its own, so the test can fail it by
        // hand.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
        click(R.id.fb_play);
        waitForPreparing();
        // Error 1 is MediaPlayer's unknown-error code; idling afterwards lets the screen post its
        // toast.
        mediaPlayer.invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerCountsDownOnScreenAndStopsPlayback() throws Exception {
        openPlayer();
        click(R.id.fb_play);
        waitFor(() -> deliverServiceIntents() != null && PlaybackManager.getInstance().isPlaying());
        // Row 1 is five minutes, so one second of looper time leaves "04:59" in minutes and
        // seconds.
        chooseSleepTime(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_sleep_mode).getVisibility());
        assertEquals("04:59", text(screen, R.id.tv_sleep_mode));
        // Advancing the looper clock by five minutes runs the timer to its end, which stops
        // playback, releases the player and hides the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(playerActions().contains(".action.ACTION_STOP"));
        assertFalse(PlaybackManager.getInstance().hasActivePlayer());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_sleep_mode).getVisibility());

        // A timer is started again and then cancelled with row 0, which must hide the countdown
        // right away.
        chooseSleepTime(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chooseSleepTime(0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_sleep_mode).getVisibility());
    }

    @Test
    public void volumeBarFollowsTheUserAndLinkButtonsOpenTheStationPages() throws Exception {
        openPlayer();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = screen.findViewById(R.id.seekbar);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Setting progress from code reports fromUser as false, so the stream volume must stay at
        // 5.
        volume.setProgress(2);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Calling the listener as a user change moves the music stream volume to the bar's value,
        // 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The link button starts an ACTION_VIEW intent for its page; the configuration decides
        // which link rows are shown and which are GONE.
        click(R.id.btn_facebook);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/", link.getDataString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_insta).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_web).getVisibility());
    }

    @Test
    public void withoutAConfigurationThePlayerLoadsItBehindALoadingDialog() throws Exception {
        // With no configuration loaded, the activity fetches one itself behind a dialog showing
        // info_loading.
        activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.info_loading), ((TextView) loading.findViewById(R.id.tv_message)).getText().toString());
        // Once the dialog closes, the configured station name fills the song line.
        waitFor(() -> !loading.isShowing());
        assertEquals("Norfolk Live", text(activity.findViewById(R.id.layout_container), R.id.tv_song));
    }

    @Test
    public void leavingThePlayerWhileItsConfigurationLoadsEndsTheLoadQuietly() throws Exception {
        // The three network threads wait, so the configuration loads only after the screen is gone.
        CountDownLatch release = new CountDownLatch(1);
        // Three tasks block the network executor on the latch, so the configuration request queued
        // by the activity cannot start until the latch is released.
        for (int i = 0; i < 3; i++) AppExecutors.getInstance().networkExecutor().execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<XSingleRadioMainActivity> controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The activity is taken down while its loading dialog is still up.
        controller.pause().stop().destroy();
        // Releasing the latch lets the queued load run after the activity is destroyed.
        release.countDown();
        // The dialog still gets dismissed, and the loaded configuration is kept in
        // ConfigRepository without the activity.
        waitFor(() -> !loading.isShowing());
        assertNotNull(ConfigRepository.getInstance(app).getConfigureModel());
    }
}
