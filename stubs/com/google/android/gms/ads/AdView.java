// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not available here.
// It has no network: every load fails as the SDK's does offline, and the view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/** A banner ad view. */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The result is reported later on the main thread, as the SDK does. */
    public void loadAd(AdRequest request) {
        // The request argument is never read.
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error."));
            }
        });
    }

    /**
     * Does nothing, unlike the SDK's, which pauses and resumes the ad's processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Pending results are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
