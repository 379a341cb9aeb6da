/* Stand-in for Google Mobile Ads (not served here): only the members this app calls. */
package com.google.android.gms.ads;

public class AdSize {

    /** Full width, with a height that suits the screen. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * SMART_BANNER is a fixed 50 dp here, while the SDK picks its height by screen size.
     */
    final int heightDp;

    public AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
