/*
 * Pairs a field name with a map from annotation type to property object; ProtobufEncoderContext
 * reads the Protobuf entry for the tag. The map is stored as passed, and of(name) gives an empty
 * one, so such a field has no tag and its value is written inline.
 */
package encoders;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

/** A named field with its encoding properties, keyed by annotation type. */
public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return this.name;
    }

    /** The property stored under this annotation type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> type) {
        return (T) this.properties.get(type);
    }
}
