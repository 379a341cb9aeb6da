/*
 * Settings for the app: online mode, the API endpoint and key that XRadioListFragment reads, cache
 * hours, a Last.fm key and ad ids. With no constructor or setters, the private fields stay at
 * their defaults unless filled reflectively, as a JSON reader does.
 */
package com.bravemex.BBCradionorfolk.model;

public class ConfigureModel {

    private boolean onlineApp;
    private String urlEndPoint;
    private String apiKey;
    private int cacheExpiration;
    private String lastFmApiKey;
    private String adType;
    private String appId;
    private String bannerId;
    private String interstitialId;

    public boolean isOnlineApp() {
        return onlineApp;
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    /** Hours a cached online configuration stays fresh; 0 refreshes on every start. */
    public int getCacheExpiration() {
        return cacheExpiration;
    }

    public String getLastFmApiKey() {
        return lastFmApiKey;
    }

    public String getAdType() {
        return adType;
    }

    public String getAppId() {
        return appId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }
}
