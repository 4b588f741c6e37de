// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a plain view that keeps the
// request it was given and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot. loadAd keeps the request; destroy drops it.
 */
public class AdView extends View {

    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Only stores the request; the real AdView fetches and shows an ad and has no
        // getAdRequest.
        this.adRequest = adRequest;
    }

    /** The last request given to loadAd, or null. */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    /** Nothing is shown, so there is nothing to resume or pause. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adRequest = null;
    }
}
