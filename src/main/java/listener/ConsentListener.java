/*
 * Implements the ads SDK's start-up callback. The constructor keeps nothing from the activity, and
 * onInitializationComplete ignores the status it is given.
 */
package listener;

import android.app.Activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Told when the ads SDK has started. Nothing waits for it: each ad view loads its ad on its own,
 * so there is nothing to do here.
 */
public class ConsentListener implements OnInitializationCompleteListener {
    public ConsentListener(Activity activity) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
