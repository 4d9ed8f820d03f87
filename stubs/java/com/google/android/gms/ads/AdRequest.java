// Stand-in for AdMob's AdRequest, which no registry here serves: just the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        // build()
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
