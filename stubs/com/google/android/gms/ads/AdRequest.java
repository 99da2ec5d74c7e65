// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

/** A request for one ad. */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
