package encoding.proto;

/**
 * Marks a field's protobuf settings. It has no elements: the only implementation,
 * {@link ProtobufAnnotation}, carries the tag and int encoding as public fields.
 */
public @interface Protobuf {
}
