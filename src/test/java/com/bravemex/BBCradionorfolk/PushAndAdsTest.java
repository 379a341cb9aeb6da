/*
 * Covers the Firebase messaging service's notifications, the job service's stop behavior, and how
 * AdMobProvider shows interstitials and banners. push starts the messaging service with an intent
 * built from key/value extras and returns the first notification posted, or null. The ad tests
 * load a configuration, call the player fragment or AdMobProvider directly, and idle the main
 * looper so dialogs, banners and completion callbacks run. In the interstitial test each
 * completion callback adds one to finished, so its value after each step tells how many callbacks
 * have run.
 */
package com.bravemex.BBCradionorfolk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bravemex.BBCradionorfolk.firebasemsg.XRadioFBMessagingService;
import com.bravemex.BBCradionorfolk.firebasemsg.XRadioJobService;
import com.bravemex.BBCradionorfolk.fragment.FragmentRadioCombinada;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdMobProvider;
import unnamed.ConfigRepository;

/** Push messages, the job service, and the ads shown around playback. */
public class PushAndAdsTest extends AppTestCase {

    /**
     * JUnit builds a fresh instance for each test, so this starts at 0 in every test.
     */
    private int finished;

    /** Delivers one push made of the given extras; returns the notification it posted, or null. */
    private Notification push(String... extras) {
        // Clearing all notifications first means the result comes from this push alone, and an
        // empty list means the push posted nothing.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent intent = new Intent(app, XRadioFBMessagingService.class).putExtra("from", "sender");
        // Extras are read in key/value pairs, so push("m", json) puts the JSON under key "m"; an
        // odd count would index past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // The service is created and given this intent as start command with flags 0 and start id
        // 1.
        Robolectric.buildService(XRadioFBMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheAppOrTheirLink() {
        // Type "2" posts a plain text notification titled with the app name that opens the splash
        // activity.
        Notification text = push("m", "{\"id_tipo_notificacion\":\"2\",\"texto\":\"New show\"}");
        assertEquals(app.getString(R.string.app_name), shadowOf(text).getContentTitle());
        assertEquals("New show", shadowOf(text).getContentText());
        assertEquals(XRadioSplashActivity.class.getName(), shadowOf(text.contentIntent).getSavedIntent().getComponent().getClassName());

        // Type "1" with a url opens that url through an immutable ACTION_VIEW PendingIntent; the
        // body key differs from the "m" used above.
        Notification link = push("gcm.notification.body", "{\"id_tipo_notificacion\":\"1\",\"texto\":\"Read\",\"url\":\"https://example.com/a\"}");
        assertEquals(Intent.ACTION_VIEW, shadowOf(link.contentIntent).getSavedIntent().getAction());
        assertEquals("https://example.com/a", shadowOf(link.contentIntent).getSavedIntent().getDataString());
        assertTrue(shadowOf(link.contentIntent).isImmutable());

        // Three payloads post nothing: a body that is not JSON, empty text, and a link type with
        // no url.
        assertNull(push("gcm.notification.body", "plain text"));
        assertNull(push("m", "{\"id_tipo_notificacion\":\"2\",\"texto\":\"\"}"));
        assertNull(push("m", "{\"id_tipo_notificacion\":\"1\",\"texto\":\"No link\"}"));
    }

    @Test
    public void jobServiceEndsAJobThatHasNoWorkLeft() {
        XRadioJobService job = Robolectric.buildService(XRadioJobService.class).create().get();
        // A plain start intent leaves the job service nothing to do, so it must stop itself.
        job.onStartCommand(new Intent(app, XRadioJobService.class), 0, 1);
        assertTrue(shadowOf(job).isStoppedBySelf());
    }

    @Test
    public void playingAStationShowsTheConfiguredInterstitial() throws Exception {
        loadConfig();
        XSingleRadioMainActivity activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
        FragmentRadioCombinada player = (FragmentRadioCombinada) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Clicking play with the default configuration loads an AdMob provider and shows its
        // interstitial as a dialog.
        activity.findViewById(R.id.fb_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.adProvider instanceof AdMobProvider);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each row pairs an adType value with the simple class name createAdView should return, or
        // "null"; for example "" gives AdMobProvider and "other" gives null.
        for (String[] type : new String[][]{{"facebook", "FacebookAdView"}, {"", "AdMobProvider"}, {"other", "null"}}) {
            // The old radio manager is released before a fresh one is loaded whose adType text
            // replaces "admob"; loadConfig edits come as text to find followed by its replacement.
            player.radioManager.release();
            player.radioManager = loadConfig("\"adType\": \"admob\"", "\"adType\": \"" + type[0] + "\"");
            Object provider = player.createAdView();
            assertEquals(type[1], provider == null ? "null" : provider.getClass().getSimpleName());
        }
    }

    @Test
    public void interstitialsFinishOnceWhenClosedOrAtOnceWhenTheyCannotShow() throws Exception {
        loadConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobProvider ads = new AdMobProvider(activity, "banner-unit", "device", "loop-unit");
        // The callback must not run while the interstitial is showing; dismissing it and idling
        // runs it exactly once, so finished goes 0 to 1.
        ads.showInterstitial(activity, true, () -> finished++);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(0, finished);
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished);

        // The loop interstitial follows the same rule, so one dismissal takes finished to 2.
        ads.showLoopInterstitial(activity, () -> finished++);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, finished);

        // The repository is released and reloaded with an empty interstitial id, so the provider
        // cannot show an ad and the callback runs without any dialog, taking finished to 3.
        ConfigRepository.getInstance(app).release();
        loadConfig("\"interstitialId\": \"ca-app-pub-3940256099942544/1033173712\"", "\"interstitialId\": \"\"");
        ads.showInterstitial(activity, true, () -> finished++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, finished);
        // With no active network the callback runs during the call itself; finished reaches 4
        // without idling the looper.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ads.showInterstitial(activity, true, () -> finished++);
        assertEquals(4, finished);
    }

    @Test
    public void bannersFillOnlyEmptyContainersAndConsentMarksRequests() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobProvider ads = new AdMobProvider(activity, "banner-unit", "device", "loop-unit");
        FrameLayout container = new FrameLayout(activity);
        // A second call on a container that already holds a banner adds nothing, so after idling
        // there is one child, visible and with a background.
        ads.showBanner(container, true);
        ads.showBanner(container, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0).getBackground() != null);

        FrameLayout released = new FrameLayout(activity);
        ads.showBanner(released, true);
        // Destroying the provider before the looper runs leaves the banner child without the
        // background a loaded banner gets.
        ads.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(released.getChildAt(0).getBackground());

        FrameLayout disabled = new FrameLayout(activity);
        // Ads turned off hide the container as GONE.
        ads.showBanner(disabled, false);
        assertEquals(View.GONE, disabled.getVisibility());

        // NON_PERSONALIZED consent adds "npa" = "1" to the AdMob adapter extras; UNKNOWN leaves
        // that key out.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertEquals("1", ads.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        assertNull(ads.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
