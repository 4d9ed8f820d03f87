// Stand-in for AdMob's AdListener, which no registry here serves: just the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    // Called when an ad has loaded; the stand-in never loads one.
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }
}
