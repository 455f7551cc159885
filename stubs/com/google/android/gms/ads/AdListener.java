// Stand-in for the ad service's ad listener; onAdClosed() is called when the ad is closed.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
