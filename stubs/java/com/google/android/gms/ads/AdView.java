// Stand-in for AdMob's AdView, which no registry here serves: a plain View that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.g;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // Takes the banner's size, as an ad would.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (this.adSize.width * density), widthMeasureSpec), resolveSize((int) (this.adSize.height * density), heightMeasureSpec));
    }

    /**
     * The unit ID is ignored; AdMob's view uses it to request ads for that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    // resume()
    public void a() {
    }

    // pause()
    public void b() {
    }

    // destroy()
    public void c() {
    }
}
