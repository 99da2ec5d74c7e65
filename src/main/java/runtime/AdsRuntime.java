package runtime;

import util.ClientUtils;

/** The ads runtime of this process. */
public final class AdsRuntime {
    public static final AdsRuntime INSTANCE = new AdsRuntime();

    public final ClientUtils clientUtils = new ClientUtils();

    private AdsRuntime() {
    }
}
