package internal;

/** The one registry shared by the whole process. */
public final class SharedRegistry implements Registry {
    public static final SharedRegistry INSTANCE = new SharedRegistry();

    private SharedRegistry() {
    }
}
