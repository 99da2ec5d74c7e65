/*
 * The private constructor leaves INSTANCE as the only value, so callers can compare by identity.
 */
package internal;

/** The state held when there is none. */
public final class EmptyState {
    public static final EmptyState INSTANCE = new EmptyState();

    private EmptyState() {
    }
}
