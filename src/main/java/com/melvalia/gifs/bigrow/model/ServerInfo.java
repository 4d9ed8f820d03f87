/*
 * Gson fills each field from the JSON key of the same name, so renaming a field stops it reading
 * its key. Keys the JSON lacks keep Java defaults: 0, false or null.
 */
package com.melvalia.gifs.bigrow.model;

// The server info JSON, read with Gson.
public class ServerInfo {
    /**
     * RunActivityTest serves 2 here and expects a store prompt; with 1, setup goes on.
     */
    private int appVersion;
    private String banAd;
    private String initAd;
    private String searchUrl;
    private boolean newPakageVersion;
    private String newPakageVersionMent;
    private String pakageUrl;

    public int getAppVersion() {
        return this.appVersion;
    }

    public String getBanAd() {
        return this.banAd;
    }

    public String getInitAd() {
        return this.initAd;
    }

    public String getSearchUrl() {
        return this.searchUrl;
    }

    public boolean isNewPakageVersion() {
        return this.newPakageVersion;
    }

    public String getNewPakageVersionMent() {
        return this.newPakageVersionMent;
    }

    public String getPakageUrl() {
        return this.pakageUrl;
    }
}
