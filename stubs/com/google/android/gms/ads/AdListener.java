// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

/** Told how loading an ad went. Does nothing unless overridden. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
