/*
 * Stand-in for the Facebook Audience Network provider (its SDK is not served here): it serves no
 * ad, so banners stay hidden and every interstitial finishes at once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FacebookAdView extends AdProvider {

    public FacebookAdView(Context context, String bannerId, String interstitialId, String testDeviceId) {
        super(context, "facebook", bannerId, testDeviceId, interstitialId);
    }

    @Override
    public void onResume() {
        // no ad is ever shown, so there is nothing to resume
    }

    @Override
    public void showBanner(ViewGroup container, boolean isEnable) {
        if (container != null && container.getChildCount() == 0) container.setVisibility(View.GONE);
    }

    @Override
    public void showInterstitial(Activity activity, boolean isEnable, AdCallback callback) {
        if (callback != null) callback.onFinish();
    }

    @Override
    public void showLoopInterstitial(Activity activity, AdCallback callback) {
        if (callback != null) callback.onFinish();
    }
}
