/*
 * Builds the details screen's banner, passing true to AdBanner unless pro features are on, which
 * depends only on SettingsWriter.proVersion.
 */
package es.sydario.recordercore.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import es.sydario.recordercore.SettingsWriter;

/**
 * The banner for the details screen; it shows no ads with pro features.
 */
public class AdBannerFactory {
    public static AdBanner create(Activity activity, SharedPreferences prefs, ViewGroup container) {
        return new AdBanner(container, !SettingsWriter.hasProFeatures(activity));
    }
}
