/*
 * Turns incoming broadcasts into start commands for YPYStreamService. It handles the system's
 * audio-becoming-noisy event and the package-prefixed next, toggle and stop actions that the
 * service's notification buttons send. Each action is checked against the shared PlaybackManager
 * state. dispatchAction then rebuilds the package-prefixed action and starts the service, as a
 * foreground service on Oreo and later.
 */
package com.bravemex.BBCradionorfolk.stream.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import unnamed.PlaybackManager;
import unnamed.VersionUtils;

public class YPYIntentReceiver extends BroadcastReceiver {

    public static final String TAG = YPYIntentReceiver.class.getSimpleName();

    /**
     * These are suffixes only. They are prefixed with the package name both when matching incoming
     * actions and when dispatching, so they must keep the same text as the matching suffixes in
     * YPYStreamService.
     */
    private static final String ACTION_TOGGLE_PLAYBACK = ".action.ACTION_TOGGLE_PLAYBACK";
    private static final String ACTION_NEXT = ".action.ACTION_NEXT";
    private static final String ACTION_STOP = ".action.ACTION_STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Null or empty actions return early, so the equals calls below never run on a null
            // action.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            String packageName = context.getPackageName();

            // When audio is becoming noisy, only a playing stream is toggled, which pauses it; a
            // paused or stopped stream is left alone.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (PlaybackManager.getInstance().isPlaying()) {
                    dispatchAction(context, ACTION_TOGGLE_PLAYBACK);
                }
            } else if (action.equals(packageName + ACTION_NEXT)) {
                // Next is ignored while a stream is still loading.
                if (!PlaybackManager.getInstance().isLoading()) {
                    dispatchAction(context, ACTION_NEXT);
                }
            } else if (action.equals(packageName + ACTION_TOGGLE_PLAYBACK)) {
                if (PlaybackManager.getInstance().canTogglePlayback()) {
                    dispatchAction(context, ACTION_TOGGLE_PLAYBACK);
                }
            } else if (action.equals(packageName + ACTION_STOP)) {
                // Stop is dispatched without any playback-state check.
                dispatchAction(context, ACTION_STOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Alex", "Error here", e);
        }
    }

    private void dispatchAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, YPYStreamService.class);
            intent.setAction(context.getPackageName() + action);
            // On Oreo and later a background start needs startForegroundService; the service's
            // showNotification is what calls startForeground.
            if (VersionUtils.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
