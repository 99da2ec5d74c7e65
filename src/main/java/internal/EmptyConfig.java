/*
 * The private constructor leaves INSTANCE as the only value, so callers can compare by identity.
 */
package internal;

/** The config held when there is none. */
public final class EmptyConfig {
    public static final EmptyConfig INSTANCE = new EmptyConfig();

    private EmptyConfig() {
    }
}
