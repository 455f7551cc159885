// Stand-in for the ad service's interstitial ad. No ad service is reached here, so no ad ever
// loads: a.a() answers false unless a test's own call marks one loaded. Showing an ad uses it up;
// closeAd() stands for the user closing it.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    public final LoadState a = new LoadState();
    public int requests;
    private a_2 listener;

    public f(Context context) {
    }

    /** Requests an ad; none arrives. */
    public void a(c_2 request) {
        requests++;
        a.loaded = false;
    }

    /** Shows the loaded ad. */
    public void a() {
        a.loaded = false;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void closeAd() {
        if (listener != null) {
            listener.a();
        }
    }

    public static class LoadState {
        public boolean loaded;

        public boolean a() {
            return loaded;
        }
    }
}
