package com.google.android.material.datepicker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class e_2 {
    /** An unmodifiable copy, so later changes to the given map do not show through. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map<Class<?>, Object> f(Map map) {
        return Collections.unmodifiableMap(new HashMap<Class<?>, Object>(map));
    }
}
