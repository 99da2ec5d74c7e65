/*
 * The package-private constructor means other packages get a KeyData only through newBuilder().
 * The static setters write in place on whatever instance they are given, including one that a
 * builder has already handed out, so a builder that is reused calls copyOnWrite first.
 */
package internal;

/** A key's type, serialized value and material type. Built through KeyDataBuilder. */
public final class KeyData {
    public String type;
    public ByteString value;
    public int materialType;

    KeyData() {
    }

    public static KeyDataBuilder newBuilder() {
        return new KeyDataBuilder();
    }

    public static void setType(KeyData data, String type) {
        data.type = type;
    }

    public static void setValue(KeyData data, ByteString value) {
        data.value = value;
    }

    public static void setMaterialType(KeyData data, int materialType) {
        data.materialType = materialType;
    }
}
