// Stand-in for Google Play services' AdListener: no ad network is reachable here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
