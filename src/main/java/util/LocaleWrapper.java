/*
 * Builds a context whose resources resolve in a chosen language. Empty input, which
 * getSavedLanguage returns by default, returns the base context unchanged.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleWrapper {

    /** A context whose resources use the given language; an empty language keeps the base. */
    public static Context wrap(Context base, String language) {
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        // Works on a copy, so the base context's configuration is never changed.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        // Returns a new context, and only resources read through it use the new locale.
        return base.createConfigurationContext(configuration);
    }
}
