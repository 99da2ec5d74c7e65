/*
 * Builds a Protobuf annotation in code, carrying a field tag and an int encoding, so field
 * descriptors can be made at run time without an annotated declaration. equals and hashCode both
 * use only tag and intEncoding, so equal instances hash alike.
 */
package encoding.proto;

import java.lang.annotation.Annotation;

public final class ProtobufAnnotation implements Protobuf {
    public final int tag;
    public final IntEncoding intEncoding;

    public final int hashCode() {
        return (this.tag ^ 14552422) + (this.intEncoding.hashCode() ^ 2041407134);
    }

    public ProtobufAnnotation(int tag, IntEncoding intEncoding) {
        this.tag = tag;

        this.intEncoding = intEncoding;
    }

    /**
     * Returns Protobuf.class rather than this class, which is the key MessagingClientEventEncoder
     * stores the annotation under.
     */
    public final Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    /**
     * Equal to another ProtobufAnnotation with the same tag and int encoding; any other Protobuf
     * carries neither, so it is not equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ProtobufAnnotation)) {
            return false;
        } else {
            return this.tag == ((ProtobufAnnotation) other).tag
                    && this.intEncoding.equals(((ProtobufAnnotation) other).intEncoding);
        }
    }
    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + this.intEncoding + ")";
    }
}
