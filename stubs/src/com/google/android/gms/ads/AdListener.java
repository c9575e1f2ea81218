// Stand-in for Google's ads SDK, which can't be had here: since no ad ever loads, nothing calls
// these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
