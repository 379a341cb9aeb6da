/*
 * Receives Firebase Cloud Messaging messages and turns each JSON payload into a system
 * notification. onMessageReceived reads JSON from the data entry "m" and, separately, from the
 * notification body. It then picks a builder by the field id_tipo_notificacion:
 * showTextNotification opens XRadioSplashActivity, and showUrlNotification opens the "url" field
 * through ACTION_VIEW. Both builders use the channel id made of the package name plus ".N3" and
 * notification id 0, so each new notification replaces the one shown before.
 */
package com.bravemex.BBCradionorfolk.firebasemsg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.XRadioSplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

public class XRadioFBMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception outside the inner JSON handlers is printed here instead of leaving the
        // service callback.
        try {
            AppLog.debug("XRadioFBMessagingService", "From: " + remoteMessage.getFrom());

            // A message can carry both a data payload and a notification payload. Each is handled
            // on its own, so both can post a notification, and because they share id 0 the later
            // one replaces the earlier.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                AppLog.debug("XRadioFBMessagingService", "Message data payload: " + remoteMessage.getData().get("m"));

                String msg = remoteMessage.getData().get("m");
                try {
                    // getString throws JSONException when a key is missing. A payload without
                    // "texto", or a type other than 2 without "url", therefore shows nothing, and
                    // the catch only prints the error.
                    JSONObject jsonObject = new JSONObject(msg);
                    // Type "2" opens the app, any other type opens the given url
                    if (jsonObject.getString("id_tipo_notificacion").equals("2")) {
                        showTextNotification(jsonObject.getString("texto"));
                    } else {
                        showUrlNotification(jsonObject.getString("texto"),
                                jsonObject.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                AppLog.debug("XRadioFBMessagingService", "Message Notification Body: "
                        + remoteMessage.getNotification().getBody());
                // The body goes through the same JSON rules as the data payload, so a plain-text
                // body fails in the JSONObject constructor and no notification is shown.
                String msg = remoteMessage.getNotification().getBody();
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getString("id_tipo_notificacion").equals("2")) {
                        showTextNotification(jsonObject.getString("texto"));
                    } else {
                        showUrlNotification(jsonObject.getString("texto"),
                                jsonObject.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTextNotification(String message) {
        try {

            // A null or empty text returns before any intent, channel or notification is created.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            // Every text notification uses request code 0, and FLAG_ONE_SHOT lets the pending
            // intent fire only once.
            final int requestID = 0;
            Intent intent = new Intent(this, XRadioSplashActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing XRadioSplashActivity
            // in its task instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            // From Android 12 a pending intent must state its mutability. This explicit intent to
            // the splash screen is marked mutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            // Must equal the id of the channel created below. On Android 8 and later a
            // notification posted to a channel that does not exist is not shown.
            String channelId = getPackageName() + ".N3";

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification_24dp)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

           // Creating a channel whose id already exists only updates its name, so repeating this
           // on every message keeps the first settings. It has to run before notify.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                getPackageName() + "_CHANNEL1", NotificationManager.IMPORTANCE_HIGH);
              notificationManager.createNotificationChannel(notificationChannel);
            }
            // Id 0 is also used by showUrlNotification, so any new notification replaces whichever
            // one is currently shown.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as showTextNotification, except that tapping opens the url from the
     * message.
     */
    private void showUrlNotification(String message, String url) {
        try {

            if (TextUtils.isEmpty(message)) {
                return;
            }

            // The implicit ACTION_VIEW intent lets the system choose which app handles the parsed
            // url.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            // Android 12 and later require an explicit mutability flag here; an implicit intent must
            // stay immutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            String channelId = getPackageName() + ".N3";

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification_24dp)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        getPackageName() + "_CHANNEL1", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Same id 0 as text notifications, so the two kinds overwrite each other.
            notificationManager.notify(0, notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
