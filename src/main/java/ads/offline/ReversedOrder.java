/*
 * The private constructor means nothing outside this class can create one.
 */
package ads.offline;

/** Marker type: as a parameter it only tells the reversed-order constructor apart. */
public final class ReversedOrder {
    private ReversedOrder() {
    }
}
