/* Stand-in for Google Mobile Ads (not served here): only the members this app calls. */
package com.google.ads.mediation.admob;

/** The key under which a request carries AdMob's own extras. */
public class AdMobAdapter {
}
