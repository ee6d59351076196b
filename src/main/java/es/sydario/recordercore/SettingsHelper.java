package es.sydario.recordercore;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import java.util.Map;

/**
 * The settings as last read; reload reads them again, as the screens do when they come back.
 */
public class SettingsHelper {
    private final Context context;
    private Map<String, ?> settings;

    private SettingsHelper(Context context) {
        this.context = context;
    }

    public static SettingsHelper getInstance(Context context) {
        return new SettingsHelper(context);
    }

    public void reload() {
        settings = PreferenceManager.getDefaultSharedPreferences(context).getAll();
    }
}
