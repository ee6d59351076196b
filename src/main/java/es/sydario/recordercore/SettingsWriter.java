/*
 * Static switches and thin wrappers over the default SharedPreferences; because proVersion is a
 * plain static, setting it (as the tests do) changes pro features for the whole process at once.
 */
package es.sydario.recordercore;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.preference.PreferenceManager;

/**
 * Settings shared by the screens, and the purchase state: proVersion is off unless a purchase
 * turns it on.
 */
public class SettingsWriter {
    public static boolean proVersion = false;
    /** The app's main screen; null where this app has none, and the details screen just finishes. */
    public static Class<?> mainActivityClass = null;

    public static boolean hasProFeatures(Context context) {
        // The context is not read; the answer is proVersion alone.
        return proVersion;
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void writeInt(Context context, String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void saveToContacts(Context context, String phoneNumber, String contactKey) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Opens the system's insert-or-edit contact screen with the number filled in; the user
        // picks or creates the contact there.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        context.startActivity(intent);
    }
}
