/*
 * Concatenates two strings, which may be null, onto a caller's builder.
 */
package text;

public class TextJoiner {

    /** Appends both parts to the builder; a null part adds nothing. */
    public static String join(StringBuilder builder, String first, String second) {
        // The result is the builder's whole content, so any earlier text comes first.
        return builder.append(first == null ? "" : first).append(second == null ? "" : second).toString();
    }
}
