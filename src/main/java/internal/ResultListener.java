package internal;

/** Marks a receiver of results; the methods it is given come from its other roles. */
public interface ResultListener {
}
