/*
 * Holds the one KeyData being filled; copyOnWrite swaps in a copy made field by field, so later
 * writes skip the instance that an earlier build() returned.
 */
package internal;

/**
 * build() hands out the instance itself and sets isBuilt; a caller that changes it afterwards
 * calls copyOnWrite() first, so the KeyData already handed out stays as it was.
 */
public final class KeyDataBuilder {
    public KeyData instance = new KeyData();
    public boolean isBuilt;

    KeyDataBuilder() {
    }

    public void copyOnWrite() {
        KeyData copy = new KeyData();
        copy.type = instance.type;
        copy.value = instance.value;
        copy.materialType = instance.materialType;
        instance = copy;
    }

    /**
     * No copy is made here: until copyOnWrite runs, any write to instance also shows in the
     * KeyData returned.
     */
    public KeyData build() {
        isBuilt = true;
        return instance;
    }
}
