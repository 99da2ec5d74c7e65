package android.support.v4.media;

/** Marker type: as a parameter it only tells constructors apart. */
public final class a_2 {
    private a_2() {
    }
}
