/*
 * Every caller gets the one instance built when the class loads; the context argument is never
 * read.
 */
package es.sydario.recordercore;

import android.content.Context;

/**
 * The screens read each setting from the default SharedPreferences when they use it, so no copy
 * is kept here and reload has nothing to read again.
 */
public class SettingsHelper {
    private static final SettingsHelper instance = new SettingsHelper();

    public static SettingsHelper getInstance(Context context) {
        return instance;
    }

    public void reload() {
    }
}
