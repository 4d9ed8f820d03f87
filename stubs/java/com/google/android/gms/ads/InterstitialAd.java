// Stand-in for AdMob's InterstitialAd, which no registry here serves: nothing loads, so no ad is
// ever ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Drops the listener; AdMob's class calls it on ad events.
     */
    public void setAdListener(AdListener adListener) {
    }

    // isLoaded()
    public boolean a() {
        return false;
    }

    // show()
    public void b() {
    }
}
