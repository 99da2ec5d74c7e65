/*
 * Hands out a value of type T on each call to get().
 */
package internal;

public interface Provider<T> {
    T get();
}
