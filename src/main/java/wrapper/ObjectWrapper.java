/*
 * An immutable holder whose reference is fixed at construction and may be null.
 */
package wrapper;

/** Carries an object across an interface that takes only wrappers. */
public class ObjectWrapper<T> {
    public final T value;

    public ObjectWrapper(T value) {
        this.value = value;
    }
}
