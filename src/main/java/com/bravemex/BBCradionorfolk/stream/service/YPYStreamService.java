/*
 * Runs radio streaming as a started service. onStartCommand maps package-prefixed action strings
 * to play, toggle, next, previous, stop, sleep-timer and connection-lost handling. Starting a
 * station takes a RadioModel from PlaybackManager and requests audio focus. It then resolves the
 * stream URI on the io executor and starts a fresh TrackInfo player on the network executor, and
 * that player's listener callbacks drive playbackState and the notification. Status goes out as
 * one package-prefixed player broadcast that carries the bare action suffix in KEY_ACTION and an
 * optional KEY_VALUE. playbackState, audioFocus and streamRequestPending are shared by these
 * threads and callbacks, and showNotification rebuilds the foreground notification whose buttons
 * route back through YPYIntentReceiver.
 */
package com.bravemex.BBCradionorfolk.stream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.XMultiRadioMainActivity;
import com.bravemex.BBCradionorfolk.XSingleRadioMainActivity;
import com.bravemex.BBCradionorfolk.model.RadioModel;

import java.util.Locale;

import unnamed.AppExecutors;
import unnamed.ApiClient;
import unnamed.AudioFocusHelper;
import unnamed.AudioFocusListener;
import unnamed.ConfigRepository;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.PrefsHelper;
import unnamed.TrackInfo;
import unnamed.VersionUtils;

public class YPYStreamService extends Service implements AudioFocusListener {

    /**
     * Commands arrive as package name plus one of these suffixes. Outgoing status puts the bare
     * suffix in the KEY_ACTION extra of a packageName + ACTION_BROADCAST_PLAYER broadcast.
     */
    static final String ACTION_TOGGLE_PLAYBACK = ".action.ACTION_TOGGLE_PLAYBACK";
    static final String ACTION_PLAY = ".action.ACTION_PLAY";
    static final String ACTION_NEXT = ".action.ACTION_NEXT";
    static final String ACTION_PREVIOUS = ".action.ACTION_PREVIOUS";
    static final String ACTION_STOP = ".action.ACTION_STOP";
    static final String ACTION_PAUSE = ".action.ACTION_PAUSE";
    static final String ACTION_ERROR = ".action.ACTION_ERROR";
    static final String ACTION_LOADING = ".action.ACTION_LOADING";
    static final String ACTION_DIMINISH_LOADING = ".action.ACTION_DIMINISH_LOADING";
    static final String ACTION_UPDATE_INFO = ".action.ACTION_UPDATE_INFO";
    static final String ACTION_RESET_INFO = ".action.ACTION_RESET_INFO";
    static final String ACTION_COMPLETE = ".action.ACTION_COMPLETE";
    static final String ACTION_UPDATE_COVER_ART = ".action.ACTION_UPDATE_COVER_ART";
    static final String ACTION_UPDATE_SLEEP_MODE = ".action.ACTION_UPDATE_SLEEP_MODE";
    static final String ACTION_CONNECTION_LOST = ".action.ACTION_CONNECTION_LOST";
    static final String ACTION_BROADCAST_PLAYER = ".action.ACTION_BROADCAST_PLAYER";
    /**
     * KEY_ACTION carries the status suffix; KEY_VALUE carries an optional long (sleep timer) or
     * string (cover art URL) payload.
     */
    static final String KEY_ACTION = "KEY_ACTION";
    static final String KEY_VALUE = "value";

    // Playback state codes
    private static final class PlaybackState {
        /**
         * Int codes held in playbackState. togglePlayback treats PAUSED and IDLE as stopped. After
         * COMPLETED or CONNECTION_LOST, a toggle reloads the station.
         */
        static final int LOADING = 1;
        static final int PLAYING = 2;
        static final int PAUSED = 3;
        static final int IDLE = 4;
        static final int ERROR = 5;
        static final int COMPLETED = 6;
        static final int CONNECTION_LOST = 7;
    }

    private Notification notification;
    private RadioModel radioModel;

    private NotificationManager notificationManager;
    private TrackInfo player;
    private AudioFocusHelper audioFocusHelper;

    /**
     * Preferences file that showNotification reads for the tipo_app value that picks the activity
     * to open.
     */
    String prefsName = "XRADIO";
    SharedPreferences preferences;

    /**
     * Starts without focus. requestAudioFocus moves it to FOCUSED, and onFocusLost and
     * onDuckChange move it back.
     */
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
    private int playbackState = PlaybackState.IDLE;

    /**
     * Set while a stream is being resolved and started, so a second playStationAudio returns
     * early. It is cleared by playStreamUri, stopPlayback or resetPlayer.
     */
    private boolean streamRequestPending;
    /**
     * Remaining sleep time in milliseconds, reduced by 1000 on each tick.
     */
    private int sleepTimerMillis;
    /**
     * Bound to the looper of the thread that creates the service, which for a service is the main
     * thread. It carries only sleep-timer ticks, so removeCallbacksAndMessages(null) cancels the
     * timer.
     */
    private Handler handler = new Handler();

    /**
     * applyVolumeAndPlay maps these states to actions: FOCUSED plays at volume 1.0,
     * NO_FOCUS_CAN_DUCK plays at 0.1, and NO_FOCUS_NO_DUCK pauses a playing stream.
     */
    private enum AudioFocus {
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The helper reports focus changes back through this service's AudioFocusListener methods.
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer, releases the player, leaves the foreground and clears the
        // PlaybackManager session; then audio focus is abandoned.
        releasePlayer(true);
        onFocusLost();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                String packageName = getPackageName();
                if (action.equalsIgnoreCase(packageName + ACTION_TOGGLE_PLAYBACK)) {
                    // After completion or a lost connection the old player has been destroyed, so
                    // a toggle starts the station again instead of resuming.
                    if (playbackState == PlaybackState.COMPLETED || playbackState == PlaybackState.CONNECTION_LOST) {
                        updateSleepTimer();
                        playNewStation();
                    } else {
                        togglePlayback();
                    }
                } else if (action.equalsIgnoreCase(packageName + ACTION_PLAY)) {
                    // showNotification calls startForeground before the slow stream load begins,
                    // which a start through startForegroundService requires.
                    showNotification();
                    updateSleepTimer();
                    playNewStation();
                } else if (action.equalsIgnoreCase(packageName + ACTION_NEXT)) {
                    showNotification();
                    // Next reloads PlaybackManager's current radio through playFallbackStation; no
                    // station index is advanced here.
                    playFallbackStation();
                } else if (action.equalsIgnoreCase(packageName + ACTION_PREVIOUS)) {
                    showNotification();
                    playPrevious();
                } else if (action.equalsIgnoreCase(packageName + ACTION_STOP)) {
                    showNotification();
                    stopPlayback();
                } else if (action.equals(packageName + ACTION_UPDATE_SLEEP_MODE)) {
                    updateSleepTimer();
                } else if (action.equals(packageName + ACTION_CONNECTION_LOST)) {
                    // The state is set before resetPlayer, whose destroyPlayer(false) keeps it, so
                    // a later toggle reloads the station.
                    playbackState = PlaybackState.CONNECTION_LOST;
                    resetPlayer();
                    broadcastAction(ACTION_CONNECTION_LOST);
                }
            }
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onFocusLost() {
        try {
            if (audioFocusHelper != null) {
                audioFocusHelper.abandonFocus();
            }
            // The player is paused via togglePlayback only if it is actually playing.
            audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            if (player != null && player.isPlaying()) {
                togglePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusGained() {
        try {
            // Only a paused stream resumes on regained focus; idle, loading or failed streams are
            // left as they are.
            requestAudioFocus();
            if (playbackState == PlaybackState.PAUSED) {
                playbackState = PlaybackState.PLAYING;
                applyVolumeAndPlay();
                showNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDuckChange(boolean duck) {
        try {
            // duck=true allows quiet playback at volume 0.1. false means no focus, so
            // applyVolumeAndPlay pauses a playing stream.
            audioFocus = duck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            if (player != null && player.isPlaying()) {
                applyVolumeAndPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastAction(String action) {
        // -1 marks "no value", so this broadcast carries only KEY_ACTION.
        broadcastLongExtra(action, -1);
    }

    private void broadcastStringExtra(String action, String value) {
        try {
            Intent intent = new Intent(getPackageName() + ACTION_BROADCAST_PLAYER);
            intent.putExtra(KEY_ACTION, action);
            intent.putExtra(KEY_VALUE, value);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastLongExtra(String action, long value) {
        try {
            Intent intent = new Intent(getPackageName() + ACTION_BROADCAST_PLAYER);
            intent.putExtra(KEY_ACTION, action);
            // A value equal to -1 is treated as absent and left out. The sleep timer sends 0 or
            // positive remainders.
            if (value != -1) {
                intent.putExtra(KEY_VALUE, value);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showNotification() {

        // The preferences are re-read on every rebuild, so a changed tipo_app takes effect on the
        // next notification.
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            boolean isSingle = ConfigRepository.getInstance(getApplicationContext()).isSingleAppMode();

            String packageName = getPackageName();

            PendingIntent pendingIntent = null;

            // A tipo_app of "1" opens the single-radio activity, and any other or missing value
            // opens the multi-radio one. The layout below is chosen separately, from
            // ConfigRepository's isSingleAppMode.
            if (preferences.getString("tipo_app", "").equals("1")) {
                Intent resultIntent = new Intent(getApplicationContext(), XSingleRadioMainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Android 12 (S) and later require an explicit mutability flag. Earlier versions
                // use FLAG_CANCEL_CURRENT so the intent replaces any existing one with request
                // code 1000.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000,
                        resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent resultIntent = new Intent(getApplicationContext(), XMultiRadioMainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000,
                        resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            }

            String channelId = getPackageName() + ".N2";
            String channelName = getPackageName() + "XRadioChannel";
            // Creating a channel with an id that already exists does not add a second channel, so
            // this can run on every rebuild.
            if (VersionUtils.isOreoOrLater()) {
                try {
                    NotificationChannel notificationChannel = new NotificationChannel(
                            channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_LOW
                    );
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Alex", "error creating channel", e);
                }

            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification_24dp);
            builder.setColor(getResources().getColor(R.color.color_noti_background));
            builder.setShowWhen(false);
            if (VersionUtils.isOreoOrLater()) {
                builder.setChannelId(channelId);
            }

            // All three button intents share request code 100. Their actions differ, so the system
            // keeps them as separate PendingIntents.
            Intent nextIntent = new Intent(this, YPYIntentReceiver.class);
            nextIntent.setAction(packageName + ACTION_NEXT);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100, nextIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

            Intent stopIntent = new Intent(this, YPYIntentReceiver.class);
            stopIntent.setAction(packageName + ACTION_STOP);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 100, stopIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

            Intent playIntent = new Intent(this, YPYIntentReceiver.class);
            playIntent.setAction(packageName + ACTION_TOGGLE_PLAYBACK);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 100, playIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

            // isSingle selects the layout, and the next button is wired only in the multi layout.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), isSingle ? R.layout.item_single_notification_music : R.layout.item_multi_notification_music);
            //btn cerrar
            remoteViews.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);

            if (!isSingle) {
                //btn next
                remoteViews.setOnClickPendingIntent(R.id.btn_next, nextPendingIntent);
            }
            //btn reproducir
            remoteViews.setOnClickPendingIntent(R.id.btn_play, playPendingIntent);
            // With no radio the app name is shown; a radio without a name shows a fixed
            // placeholder text.
            remoteViews.setTextViewText(R.id.tv_radio_name, this.radioModel != null ? this.radioModel.getName() == null ? "Desconocido" : radioModel.getName() : getString(R.string.app_name));
            if (!isSingle) {
                // In right-to-left locales the next button shows the skip-previous icon, but it
                // still sends ACTION_NEXT.
                if (isRtlLayout()) {
                    remoteViews.setImageViewResource(R.id.btn_next, R.drawable.ic_skip_previous_white_36dp);
                }
            }
            // The subtitle starts as the radio's tags and is replaced by getMetaData once a song
            // is set. An empty result falls back to title_unknown. With no radio, title_unknown is
            // shown directly.
            String subName = this.radioModel != null ? this.radioModel.getTags() : getString(R.string.title_unknown);
            if (this.radioModel != null && !TextUtils.isEmpty(this.radioModel.getSong())) {
                subName = this.radioModel.getMetaData();
            }
            subName = TextUtils.isEmpty(subName) ? getString(R.string.title_unknown) : subName;
            remoteViews.setTextViewText(R.id.tv_info, subName);

            // The play/pause icon follows PlaybackManager.isPlaying, not playbackState.
            if (PlaybackManager.getInstance().isPlaying()) {
                remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_white_36dp);
            } else {
                remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_white_36dp);
            }
            builder.setCustomBigContentView(remoteViews);
            builder.setPriority(Notification.PRIORITY_MAX);

            notification = builder.build();
            notification.contentIntent = pendingIntent;
            // FLAG_NO_CLEAR keeps the notification from being swiped away. startForeground with id
            // 1000 posts or replaces it and keeps the service in the foreground.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1000, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playPrevious() {
        try {
            // A null previous radio counts as an error; stopPlayback then broadcasts ACTION_ERROR
            // and ends the service.
            radioModel = PlaybackManager.getInstance().getPreviousRadio();
            if (radioModel != null) {
                playStationAudio();
            } else {
                playbackState = PlaybackState.ERROR;
                stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        // Clearing the pending flag lets the next play request proceed. The error check is taken
        // before releasePlayer, because its destroyPlayer(true) resets the state to IDLE.
        streamRequestPending = false;
        boolean isError = playbackState == PlaybackState.ERROR;
        try {
            // releasePlayer(true) also stops the service, so both a plain stop and an error end
            // it.
            releasePlayer(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isError) {
            broadcastAction(ACTION_ERROR);
        } else {
            broadcastAction(ACTION_STOP);
        }
    }

    private void togglePlayback() {
        try {
            // PAUSED or IDLE starts or resumes playback. Every other state goes to pausePlayer,
            // which acts only on PLAYING, so a toggle during LOADING changes nothing.
            if (playbackState != PlaybackState.PAUSED && playbackState != PlaybackState.IDLE) {
                pausePlayer();
            } else {
                playStation(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer() {
        // With no radio or no player there is nothing to pause, so this is handled as an error
        // that stops the service.
        if (radioModel == null || player == null) {
            playbackState = PlaybackState.ERROR;
            stopPlayback();
            return;
        }
        try {
            if (playbackState == PlaybackState.PLAYING) {
                playbackState = PlaybackState.PAUSED;
                if (player != null) {
                    player.pause();
                }
                showNotification();
                broadcastAction(ACTION_PAUSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If pausing throws, the current radio is reloaded.
            playFallbackStation();
        }
    }

    private void playStation(boolean forceReload) {
        // The radio is replaced from getNextRadio even when only resuming a paused stream.
        radioModel = PlaybackManager.getInstance().getNextRadio();
        if (radioModel == null) {
            playbackState = PlaybackState.ERROR;
            stopPlayback();
            return;
        }
        // Without forceReload, PAUSED resumes in place, and LOADING, ERROR, COMPLETED or
        // CONNECTION_LOST do nothing. IDLE, PLAYING or a forced reload start a new stream.
        if (playbackState != PlaybackState.IDLE && playbackState != PlaybackState.PLAYING && !forceReload) {
            // Resume a paused stream without reloading it
            if (playbackState == PlaybackState.PAUSED) {
                playbackState = PlaybackState.PLAYING;
                requestAudioFocus();
                applyVolumeAndPlay();
                showNotification();
            }
        } else {
            playStationAudio();
            // ACTION_NEXT is broadcast once the load is queued; the stream may not be playing yet.
            broadcastAction(ACTION_NEXT);
        }
    }

    private synchronized void playStationAudio() {
        // Focus is requested even when a load is already pending; the pending check then drops the
        // duplicate request.
        requestAudioFocus();
        if (streamRequestPending) return;
        // The state is reset to IDLE and the request is marked pending before the radio check. If
        // the radio is null, stopPlayback clears the pending flag again.
        playbackState = PlaybackState.IDLE;
        streamRequestPending = true;
        if (radioModel == null) {
            playbackState = PlaybackState.ERROR;
            stopPlayback();
            return;
        }
        if (player != null) {
            destroyPlayer(true);
        }
        loadStreamAsync();
    }

    private void playNewStation() {
        playStation(true);
    }

    private synchronized void loadStreamAsync() {
        if (radioModel == null) return;
        // destroyPlayer resets the state to IDLE. setLoading(true) is cleared later by the
        // player's onPlaying or onError callback.
        destroyPlayer(true);
        broadcastAction(ACTION_LOADING);
        showNotification();
        PlaybackManager.getInstance().setLoading(true);
        // The URI is resolved on the io executor and playback is started on the network executor,
        // so neither runs on the calling thread.
        AppExecutors.getInstance().ioExecutor().execute(this::resolveStreamUri);
    }

    private void resolveStreamUri() {
        // radioModel is read when this task runs, not when it was queued.
        final String uriStream = radioModel.getLinkRadio(this);
        Log.e("DCM", "========>uriStream=" + uriStream);
        AppExecutors.getInstance().networkExecutor().execute(() -> playStreamUri(uriStream));
    }

    private void playStreamUri(String uriStream) {
        startStream(uriStream);
        // The pending flag clears only after startStream returns, so playStationAudio ignores play
        // requests that arrive during resolution.
        streamRequestPending = false;
    }


    private boolean isRtlLayout() {
        try {
            int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            return direction == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void requestAudioFocus() {
        try {
            // The helper is not called when focus is already FOCUSED. A refused request leaves the
            // state unchanged.
            if (audioFocus != null && audioFocus != AudioFocus.FOCUSED) {
                if (audioFocusHelper != null && audioFocusHelper.requestFocus()) {
                    audioFocus = AudioFocus.FOCUSED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVolumeAndPlay() {
        try {
            if (player != null) {
                // This acts only in PLAYING or PAUSED. With no focus at all, a playing stream is
                // paused through togglePlayback and nothing starts.
                if (playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.PAUSED) {
                    if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                        if (player.isPlaying()) {
                            togglePlayback();
                        }
                        return;
                    }
                    if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                        // A ducked stream plays at volume 0.1; otherwise the volume is 1.0.
                        player.setVolume(0.1F);
                    } else {
                        player.setVolume(1.0F);
                    }
                    if (!player.isPlaying()) {
                        player.start();
                    }
                    // ACTION_PLAY is broadcast on every pass, including one that only changes the
                    // volume.
                    broadcastAction(ACTION_PLAY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createPlayer() {
        try {
            // Each call makes a new TrackInfo and registers it with PlaybackManager. The previous
            // player was already destroyed by loadStreamAsync.
            player = new TrackInfo(this);
            PlaybackManager.getInstance().setTrackInfo(player);
            player.setListener(new TrackInfo.Listener() {
                @Override
                public void onError() {
                    try {
                        // On error the loading flag is cleared before stopPlayback, so listeners
                        // see loading end and then ACTION_ERROR.
                        PlaybackManager.getInstance().setLoading(false);
                        broadcastAction(ACTION_DIMINISH_LOADING);
                        playbackState = PlaybackState.ERROR;
                        stopPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMetadata(TrackInfo.Metadata metadata) {
                    // Metadata goes to PlaybackManager first. Non-null metadata copies song and
                    // artist into the radio, refreshes the UI and notification, and asks for cover
                    // art; null metadata clears them.
                    PlaybackManager.getInstance().setMetadata(metadata);
                    if (metadata != null) {
                        final String song = metadata.song;
                        final String artist = metadata.artist;

                        if (radioModel != null) {
                            radioModel.setSong(song);
                            radioModel.setArtist(artist);
                        }

                        broadcastAction(ACTION_UPDATE_INFO);
                        showNotification();
                        requestCoverArt(song, artist, metadata);
                    } else {
                        if (radioModel != null) {
                            radioModel.setSong(null);
                            radioModel.setArtist(null);
                        }
                        showNotification();
                        broadcastAction(ACTION_RESET_INFO);
                    }
                }

                // Replays the player's current metadata through onMetadata, so details already
                // known when playback starts are shown. Null metadata is skipped here.
                private void reportCurrentInfo() {
                    try {
                        if (player != null) {
                            TrackInfo.Metadata metadata = player.getMetadata();
                            if (metadata != null) {
                                onMetadata(metadata);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlaying() {
                    broadcastAction(ACTION_DIMINISH_LOADING);
                    // The state becomes PLAYING before applyVolumeAndPlay, which only acts in
                    // PLAYING or PAUSED.
                    playbackState = PlaybackState.PLAYING;
                    PlaybackManager.getInstance().setLoading(false);
                    applyVolumeAndPlay();
                    showNotification();
                    // Current metadata is read on the io executor once playback has started.
                    AppExecutors.getInstance().ioExecutor().execute(this::reportCurrentInfo);
                }

                @Override
                public void onComplete() {
                    // The state is set to COMPLETED before resetPlayer, whose destroyPlayer(false)
                    // keeps it, so the next toggle reloads the station.
                    playbackState = PlaybackState.COMPLETED;
                    resetPlayer();
                    broadcastAction(ACTION_COMPLETE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            playbackState = PlaybackState.ERROR;
            stopPlayback();
        }
    }

    private boolean startStream(String uriStream) {
        createPlayer();
        try {
            if (player != null) {
                // The state stays LOADING until onPlaying sets PLAYING or onError sets ERROR.
                playbackState = PlaybackState.LOADING;
                player.play(uriStream);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stopPlayback here also releases the player and stops the service.
            stopPlayback();
        }
        return false;
    }

    private void resetPlayer() {
        // Unlike releasePlayer, this keeps the service, the sleep timer and the current state,
        // drops only the player and refreshes the notification.
        streamRequestPending = false;
        try {
            if (player != null) {
                destroyPlayer(false);
            }
            showNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCoverArt(String song, String artist, TrackInfo.Metadata metadata) {
        // Cover art is skipped when offline, when both song and artist are empty, or when there is
        // no metadata.
        if (!NetworkUtils.isOnline(this)) return;
        if ((TextUtils.isEmpty(song) && TextUtils.isEmpty(artist)) || metadata == null) return;
        AppExecutors.getInstance().ioExecutor().execute(
                () -> fetchCoverArtImage(song, artist, metadata)
        );
    }

    private void fetchCoverArtImage(String song, String artist, TrackInfo.Metadata metadata) {
        // On a non-empty URL the metadata object is updated in place and the URL is broadcast as a
        // string extra.
        String coverArtUrl = ApiClient.fetchCoverArt(
                song,
                artist,
                ConfigRepository.getInstance(getApplicationContext()).getLastFmApiKey()
        );
        Log.e("DCM", "=====>startGetImageOfSong=" + coverArtUrl);
        if (!TextUtils.isEmpty(coverArtUrl)) {
            metadata.coverUrl = coverArtUrl;
            broadcastStringExtra(ACTION_UPDATE_COVER_ART, coverArtUrl);
        }
    }

    private void updateSleepTimer() {
        try {
            // Clearing every handler callback cancels any running countdown before a new one
            // starts. For example, 30 minutes gives 30*60*1000 = 1,800,000 ms, counted down 1000
            // ms per second. Zero or negative minutes broadcasts 0 to report the timer off.
            int minutes = PrefsHelper.getSleepMinutes(this);
            handler.removeCallbacksAndMessages(null);
            if (minutes > 0) {
                sleepTimerMillis = minutes * 60 * 1000;
                scheduleSleepTick();
            } else {
                broadcastLongExtra(ACTION_UPDATE_SLEEP_MODE, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSleepTick() {
        try {
            if (sleepTimerMillis > 0) {
                // One tick per second; each tick reschedules the next while time remains.
                handler.postDelayed(this::tickSleepTimer, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tickSleepTimer() {
        // The remainder is broadcast after it is decremented. With 1000 left, the tick sends 0 and
        // calls stopPlayback, which ends the service.
        broadcastLongExtra(ACTION_UPDATE_SLEEP_MODE, sleepTimerMillis -= 1000);
        if (sleepTimerMillis <= 0) {
            stopPlayback();
        } else {
            scheduleSleepTick();
        }
    }

    private void playFallbackStation() {
        try {
            // Reloads PlaybackManager's current radio; a null radio is handled as an error that
            // stops the service.
            radioModel = PlaybackManager.getInstance().getCurrentRadio();
            if (radioModel != null) {
                playStationAudio();
            } else {
                playbackState = PlaybackState.ERROR;
                stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer(boolean stopService) {
        // The sleep timer is cancelled first, so no tick fires after release.
        handler.removeCallbacksAndMessages(null);
        destroyPlayer(true);
        if (stopService) {
            try {
                // stopForeground(true) removes the notification, and clearSession resets
                // PlaybackManager's session.
                stopForeground(true);
                stopSelf();
                PlaybackManager.getInstance().clearSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isIdle true resets playbackState to IDLE; false keeps a state the caller set, such as
     * COMPLETED or CONNECTION_LOST.
     */
    private void destroyPlayer(boolean isIdle) {
        try {
            if (player != null) {
                player.release();
                PlaybackManager.getInstance().releaseTrack();
                // Setting player to null marks that there is no active stream; the player != null
                // checks elsewhere rely on it.
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isIdle) {
            playbackState = PlaybackState.IDLE;
        }
    }
}
