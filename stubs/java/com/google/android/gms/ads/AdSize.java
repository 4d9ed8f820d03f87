// Stand-in for AdMob's AdSize, which no registry here serves: just the member the app uses.
package com.google.android.gms.ads;

public class AdSize {
    // The banner size the app asks for, in dp.
    public static final AdSize g = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
