/* Stand-in for Google's consent SDK (not served here): only the members this app calls. */
package com.google.ads.consent;

import android.content.Context;

/** The user's consent status; UNKNOWN until it is set. */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /**
     * This stub keeps the status in memory only, while the SDK persists it across launches.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
