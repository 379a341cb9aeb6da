/* Stand-in for Google Mobile Ads (not served here): only the members this app calls. */
package com.google.android.gms.ads;

/** Hears a banner's load result; both callbacks are optional. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
