package b0;

/** Set while the Mobile Ads SDK still has to be initialised in this process. */
public final class b_2 {
    public static boolean W = true;
}
