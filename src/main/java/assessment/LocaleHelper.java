/*
 * Reads the saved language and builds a context whose configuration uses it. wrap leaves the given
 * context unchanged and returns a new one.
 */
package assessment;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The language the user chose for the app, and a context whose resources use it.
 */
public class LocaleHelper {

    private static final String PREFS = "locale";
    private static final String LANGUAGE = "language";

    public static String getLanguage(Context context) {
        // When no choice has been saved, the device's current default language is returned.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process-wide default Locale, which any formatting without an
        // explicit locale then follows.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
