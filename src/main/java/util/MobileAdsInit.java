/*
 * Holds one process-wide flag, true until some code sets it false.
 */
package util;

/** Set while the Mobile Ads SDK still has to be initialised in this process. */
public final class MobileAdsInit {
    public static boolean pending = true;
}
