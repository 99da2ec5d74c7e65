/*
 * Pairs a context with the value a provider produced for it; both fields are final and are set
 * only in the constructor.
 */
package internal;

import android.content.Context;

/** A component made for one context, holding the value its provider gave. */
public class ContextBoundComponent implements ProvidedComponent {
    public final Context context;
    public final Object value;

    public ContextBoundComponent(Context context, Object value) {
        this.context = context;
        this.value = value;
    }
}
