/*
 * Keeps the adapter reference, typed as Object, fixed for the whole life of the holder.
 */
package internal;

/** Holds the mediation adapter that serves one ad. */
public class MediationAdapterHolder {
    public final Object adapter;

    public MediationAdapterHolder(Object adapter) {
        this.adapter = adapter;
    }
}
