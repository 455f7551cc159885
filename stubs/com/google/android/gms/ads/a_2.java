// Stand-in for the ad service's ad listener; a() is called when the ad is closed.
package com.google.android.gms.ads;

public class a_2 {
    public void a() {
    }
}
