package com.melbedex.radiolite.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language in the preferences and applies it to a context's resources.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Returns a context whose resources use the stored language (the device's when none is).
     */
    public static Context onAttach(Context context) {
        String language = SharedPrefsUtils.getStringPreference(context, SELECTED_LANGUAGE);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(language.equals("") ? Locale.getDefault() : new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    public static void setLocale(Context context, String language) {
        SharedPrefsUtils.setStringPreference(context, SELECTED_LANGUAGE, language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
