// Stand-in for the ad service's interstitial ad. No ad service is reached here, so no ad ever
// loads: isLoaded() answers false unless a test's own call marks one loaded. Showing an ad uses it
// up; closeAd() stands for the user closing it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public boolean loaded;
    public int requests;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Requests an ad; none arrives. */
    public void loadAd(AdRequest request) {
        requests++;
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        // Unlike the real ad, nothing is displayed and no listener callback such as onAdOpened
        // fires.
        loaded = false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void closeAd() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
