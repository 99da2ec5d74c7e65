/*
 * Takes one value of type T and returns nothing.
 */
package internal;

public interface ValueConsumer<T> {
    void accept(T value);
}
