/*
 * Receives either the result or the cause of failure of an asynchronous computation.
 */
package internal;

/** Told how an asynchronous computation ended. */
public interface FutureCallback<V> {
    void onSuccess(V result);

    void onFailure(Throwable t);
}
