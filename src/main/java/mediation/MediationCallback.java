/*
 * Receives an AdError when a mediated ad fails to load.
 */
package mediation;

import adapi.AdError;

public interface MediationCallback {
    void onAdLoadFailed(AdError error);
}
