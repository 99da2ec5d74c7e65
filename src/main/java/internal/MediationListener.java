/*
 * Offers three forms of the same failure report, from a full error object down to a bare code; any
 * of them may throw RemoteException.
 */
package internal;

import android.os.RemoteException;

/** Told when a mediation ad fails to load; it may live in another process. */
public interface MediationListener {
    void onAdFailedToLoadWithError(InternalAdError error) throws RemoteException;

    void onAdFailedToLoadWithMessage(int code, String message) throws RemoteException;

    void onAdFailedToLoad(int code) throws RemoteException;
}
