/*
 * Sends player actions straight to the stream service and checks the shared PlaybackManager, the
 * logged player actions, the foreground notification and audio-focus handling. play loads a
 * configuration, hands the first country's radios to PlaybackManager as its playlist, picks one,
 * issues ACTION_PLAY and waits until playback runs; later commands and receiver intents start from
 * that state. count shows how many times an action was logged, so the number of LOADING actions
 * tells how many times a station was loaded.
 */
package com.bravemex.BBCradionorfolk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.stream.service.YPYIntentReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import unnamed.PlaybackManager;

/** The stream service's commands, notification and audio focus. */
public class StreamServiceTest extends AppTestCase {

    /**
     * The singleton shared by the tests and the service, so both see the same playlist and current
     * radio.
     */
    private final PlaybackManager playback = PlaybackManager.getInstance();

    /** Plays the radio at the given place of the first country's list, as a screen does. */
    private void play(int position, String... configEdits) throws Exception {
        // Radios of the country with id 1; configuration edits are passed straight to loadConfig.
        ArrayList<RadioModel> radios = loadConfig(configEdits).getRadiosByCountry(app, 1).getData();
        playback.setPlaylist(radios);
        playback.setCurrentRadio(radios.get(position));
        command(".action.ACTION_PLAY");
        waitFor(playback::isPlaying);
    }

    private int count(String action) {
        // Counts exact matches only; the stream count is a long, cast to int.
        return (int) playerActions().stream().filter(action::equals).count();
    }

    @Test
    public void toggleAfterCompletionOrLostConnectionReloadsTheStation() throws Exception {
        play(0);
        // Completion stops playback, so the toggle that follows must load the station again,
        // giving a second LOADING instead of a resume.
        mediaPlayer.invokeCompletionListener();
        assertTrue(playerActions().contains(".action.ACTION_COMPLETE"));
        assertFalse(playback.isPlaying());
        command(".action.ACTION_TOGGLE_PLAYBACK");
        waitFor(playback::isPlaying);
        assertEquals(2, count(".action.ACTION_LOADING"));

        // A lost connection releases the player, and the next toggle causes a third load.
        command(".action.ACTION_CONNECTION_LOST");
        assertTrue(playerActions().contains(".action.ACTION_CONNECTION_LOST"));
        assertFalse(playback.hasActivePlayer());
        command(".action.ACTION_TOGGLE_PLAYBACK");
        waitFor(playback::isPlaying);
        assertEquals(3, count(".action.ACTION_LOADING"));
    }

    @Test
    public void nextReloadsTheStationAndPreviousStepsBack() throws Exception {
        play(1);
        // The current player is kept so the wait below ends only once ACTION_NEXT has built a new
        // one.
        ShadowMediaPlayer first = mediaPlayer;
        command(".action.ACTION_NEXT");
        waitFor(() -> mediaPlayer != first && playback.isPlaying());
        // Next loads radio id 2; previous returns to id 1, and each of the three loads logs one
        // LOADING.
        assertEquals(2, playback.getCurrentRadio().getId());

        command(".action.ACTION_PREVIOUS");
        waitFor(() -> playback.getCurrentRadio().getId() == 1 && playback.isPlaying());
        assertEquals(3, count(".action.ACTION_LOADING"));
    }

    @Test
    public void stopEndsTheForegroundAndAFailedStreamEndsInError() throws Exception {
        play(0);
        command(".action.ACTION_STOP");
        assertTrue(playerActions().contains(".action.ACTION_STOP"));
        // Stopping takes the service out of the foreground and releases the player.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(playback.hasActivePlayer());

        // Preparation never completes on its own, and clearing mediaPlayer means the player seen
        // afterwards is the one made for this new play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
        mediaPlayer = null;
        command(".action.ACTION_PLAY");
        waitForPreparing();
        mediaPlayer.invokeErrorListener(1, 0);
        assertTrue(playerActions().contains(".action.ACTION_ERROR"));
        assertFalse(playback.hasActivePlayer());
    }

    @Test
    public void notificationMatchesTheAppModeAndItsButtonsReachTheService() throws Exception {
        play(0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Without multi-app settings, the single layout is used and the notification opens
        // XMultiRadioMainActivity.
        assertEquals(R.layout.item_single_notification_music, notification.bigContentView.getLayoutId());
        assertEquals(XMultiRadioMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        YPYIntentReceiver receiver = new YPYIntentReceiver();
        // The receiver turns the notification's toggle broadcast into a service intent; delivering
        // it pauses playback.
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action.ACTION_TOGGLE_PLAYBACK"));
        deliverServiceIntents();
        assertFalse(playback.isPlaying());
        // While paused, an audio-becoming-noisy broadcast must start no service.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action.ACTION_TOGGLE_PLAYBACK"));
        deliverServiceIntents();
        waitFor(playback::isPlaying);
        // While playing, the same noisy broadcast pauses playback.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliverServiceIntents();
        assertFalse(playback.isPlaying());

        ShadowMediaPlayer paused = mediaPlayer;
        // Next from the receiver builds a new player and plays, and stop then ends the foreground.
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action.ACTION_NEXT"));
        deliverServiceIntents();
        waitFor(() -> mediaPlayer != paused && playback.isPlaying());
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action.ACTION_STOP"));
        deliverServiceIntents();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void multiAppModeUsesTheMultiLayoutAndOpensTheMultiActivity() throws Exception {
        // Setting "tipo_app" to "1" together with multiApp true switches to the multi layout and a
        // content intent that opens XSingleRadioMainActivity.
        app.getSharedPreferences("XRADIO", Context.MODE_PRIVATE).edit().putString("tipo_app", "1").commit();
        play(0, "\"multiApp\": false", "\"multiApp\": true");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.item_multi_notification_music, notification.bigContentView.getLayoutId());
        assertEquals(XSingleRadioMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void audioFocusDucksPausesAndResumes() throws Exception {
        play(0);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A duckable transient loss lowers the volume to 0.1 and keeps playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, mediaPlayer.getLeftVolume(), 0.001);
        assertTrue(playback.isPlaying());
        // A full loss pauses; a gain resumes at volume 1, and a later toggle pauses again at once,
        // with no wait.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playback.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playback.isPlaying());
        assertEquals(1f, mediaPlayer.getLeftVolume(), 0.001);
        command(".action.ACTION_TOGGLE_PLAYBACK");
        assertFalse(playback.isPlaying());
    }
}
