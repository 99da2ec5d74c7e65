// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.initialization), which is not available here.
package com.google.android.gms.ads.initialization;

/** The outcome of MobileAds.initialize. */
public interface InitializationStatus {
}
