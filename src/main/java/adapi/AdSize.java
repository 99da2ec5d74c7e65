package adapi;

/** The size of an ad slot. */
public final class AdSize {
}
