/*
 * Shows AdMob banner and interstitial ads, building on the context, unit ids, test device id and
 * handler held by AdProvider. A banner is created fresh inside an empty container and the
 * container is made visible. An interstitial is loaded on demand and shown as soon as it arrives,
 * and the caller's AdCallback gets onFinish when the ad is dismissed, fails to show or fails to
 * load, or at once when the device is offline or ads are disabled. buildAdRequest builds the
 * request with a non-personalized flag that depends on consent, and it also sets the SDK's test
 * devices for every later request.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bravemex.BBCradionorfolk.model.ConfigureModel;

import java.util.ArrayList;
import java.util.List;

public class AdMobProvider extends AdProvider {

    /**
     * Kept so that destroy and the next showBanner can release the current banner; secondaryBanner
     * is only ever destroyed here, never created.
     */
    private AdView bannerAd;
    /**
     * Set when a one-shot interstitial loads and reset to null on dismissal, on a show failure or
     * on a load failure.
     */
    private InterstitialAd interstitialAd;
    /**
     * Same lifecycle as interstitialAd, but for ads loaded by loadLoopInterstitial.
     */
    private InterstitialAd loopInterstitialAd;
    private AdView secondaryBanner;

    public AdMobProvider(Context context, String bannerUnitId,
                         String testDeviceId, String interstitialUnitId) {
        // The base class receives "admob" as the provider name, together with the three ids.
        super(context, "admob", bannerUnitId, testDeviceId, interstitialUnitId);
    }

    private static void onInitialized(InitializationStatus status) {
    }

    public void initialize(String applicationKey) {
        // The key is only tested for emptiness and is not passed to the SDK, so any non-empty
        // value starts initialization.
        if (!TextUtils.isEmpty(applicationKey)) {
            MobileAds.initialize(this.context,
                    status -> AdMobProvider.onInitialized(status)
            );
        }
    }

    @Override
    public void destroy() {
        // The base teardown runs first; banner errors are then printed instead of thrown, so the
        // caller's teardown is never interrupted.
        super.destroy();
        try {
            if (this.bannerAd != null) {
                this.bannerAd.destroy();
            }
            if (this.secondaryBanner != null) {
                this.secondaryBanner.destroy();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    @Deprecated
    public void onResume() {

    }

    @Override
    public void showBanner(ViewGroup container, boolean isEnable) {

        // A child already in the container means a banner is in place, so calling this again with
        // the same container adds nothing.
        if (isEnable && NetworkUtils.isOnline(this.context)
                && container != null && container.getChildCount() == 0) {

            // The previous banner is destroyed before its reference is overwritten, so the old
            // AdView is released.
            if (this.bannerAd != null) bannerAd.destroy();

            this.bannerAd = new AdView(this.context);
            this.bannerAd.setAdUnitId(this.bannerUnitId);
            // SMART_BANNER sizes the ad to the screen width instead of a fixed width.
            this.bannerAd.setAdSize(AdSize.SMART_BANNER);
            container.addView(this.bannerAd);
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    container.setVisibility(View.VISIBLE);
                }
            };

            this.bannerAd.setAdListener(listener);
            AdRequest adRequest = buildAdRequest();
            if (adRequest != null) this.bannerAd.loadAd(adRequest);
            // The container is made visible right away, before the load finishes; onAdLoaded sets
            // VISIBLE again when the ad arrives.
            container.setVisibility(View.VISIBLE);

        } else if (container != null && container.getChildCount() == 0) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void showInterstitial(Activity activity, boolean isEnable, AdCallback callback) {
        boolean isConnected = NetworkUtils.isOnline(context);
        if (isConnected && isEnable) {
            // The request is built directly instead of through buildAdRequest, so it carries no
            // npa extra and does not reset the test device list.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The unit id is read from the repository's config model, not from the
            // interstitialUnitId given to the constructor, so ConfigRepository.loadConfig must
            // have run first.
            ConfigureModel configModel = ConfigRepository.getInstance(context).getConfigureModel();
            String interstitialUnitId = configModel.getInterstitialId();
            InterstitialAd.load(this.context, interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AdMobProvider.this.interstitialAd = interstitialAd;
                    interstitialAd.show(activity);
                    // Passing null removes every pending callback and message on the shared
                    // handler.
                    AdMobProvider.this.handler.removeCallbacksAndMessages(null);
                    AdMobProvider.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdMobProvider.this.interstitialAd = null;
                            // The reference is cleared before onFinish, so a dismissed ad is never
                            // shown again and the caller carries on.
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdMobProvider.this.interstitialAd = null;
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                    Log.i("Robin", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    AdMobProvider.this.interstitialAd = null;
                    // A failed load still calls onFinish, so the caller is not left waiting for an
                    // ad that will never appear.
                    if (callback != null) callback.onFinish();
                }
            });
        } else {
            // Offline or disabled: the caller is released at once and nothing is loaded.
            if (callback != null) callback.onFinish();
        }
    }

    /**
     * Loads an interstitial with buildAdRequest and the constructor's unit id; with needShowAd
     * false the ad is only kept in loopInterstitialAd, and the one caller here passes true.
     */
    private void loadLoopInterstitial(Activity activity, AdCallback callback, boolean needShowAd) {
        AdRequest adRequest = buildAdRequest();
        // The application context is used for the load; the activity is needed only later, to show
        // the ad.
        InterstitialAd.load(this.context.getApplicationContext(), this.interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdMobProvider.this.loopInterstitialAd = interstitialAd;
                // Here the content callback is attached before show, so dismissal and show-failure
                // events reach the callback from the moment the ad appears.
                AdMobProvider.this.loopInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdMobProvider.this.loopInterstitialAd = null;
                        if (callback != null) callback.onFinish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdMobProvider.this.loopInterstitialAd = null;
                        if (callback != null) callback.onFinish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
                if (needShowAd) {
                    AdMobProvider.this.loopInterstitialAd.show(activity);
                }
                Log.i("Robin", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobProvider.this.loopInterstitialAd = null;
                if (callback != null) callback.onFinish();
            }
        });
    }

    @Override
    public void showLoopInterstitial(Activity activity, AdCallback callback) {
        boolean isConnected = NetworkUtils.isOnline(context);
        if (isConnected) {
            Log.e("Robin", "=========>showmLoopInterstitialAd");
            loadLoopInterstitial(activity, callback, true);
        } else {
            if (callback != null) callback.onFinish();
        }
    }

    /**
     * Returns null if any step throws, for example while reading consent; showBanner checks for
     * null before loading.
     */
    public AdRequest buildAdRequest() {
        AdRequest request = null;
        try {
            ConsentInformation information = ConsentInformation.getInstance(this.context);
            ConsentStatus consentStatus = information.getConsentStatus();
            Bundle extras = new Bundle();
            // "npa" set to "1" asks for non-personalized ads only when consent is
            // NON_PERSONALIZED; for any other status the extras bundle stays empty.
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                extras.putString("npa", "1");
            }

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            // The configured test device id goes after the fixed one; a null id becomes an empty
            // string so the list never holds null.
            testDeviceIds.add(this.testDeviceId != null ? this.testDeviceId : "");
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds).build();
            // The request configuration is global to the SDK, so each call replaces it for every
            // request made afterwards.
            MobileAds.setRequestConfiguration(configuration);

            AdRequest.Builder builder = new AdRequest.Builder();
            // The extras are keyed to AdMobAdapter so that the adapter receives the npa flag.
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = builder.build();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return request;
    }

}
