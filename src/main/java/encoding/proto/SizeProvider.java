/*
 * Declares one method through which an implementer reports a size as an int.
 */
package encoding.proto;

public interface SizeProvider {
    int getSize();
}
