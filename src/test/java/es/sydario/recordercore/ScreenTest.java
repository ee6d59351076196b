/*
 * Gives the details screen tests their shared tools. It makes recording files in the app's files
 * folder and writes string settings. It builds and opens the screen with its looper idled, reads
 * the option rows as strings and taps a row by its label. It can also press a dialog button, stand
 * in a one-contact contacts provider and wait for worker results. All helpers are static and act
 * on Robolectric's application, so every test sees the same files and default preferences.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the details screen tests share: a recording file, the screen, its rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * These flags are static, so a test that turns pro on would otherwise leave it on for the
     * tests after it.
     */
    @After
    public void resetPurchase() {
        SettingsWriter.proVersion = false;
        SettingsWriter.mainActivityClass = null;
    }

    static String file(String name, int bytes) throws IOException {
        // Writes the given number of zero bytes, replacing any earlier file of that name, and
        // returns the full path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }

        return file.getPath();
    }

    static void setting(String key, String value) {
        // commit writes at once, so the next read of the setting already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    static Intent intent(RecordingInfo recording) {
        return RecordingDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), recording);
    }

    static RecordingDetailsActivity open(Intent intent) {
        RecordingDetailsActivity activity = Robolectric.buildActivity(RecordingDetailsActivity.class, intent).setup().get();
        // Runs the work the screen posted while starting, so its rows are in place when the test
        // reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static ListView list(RecordingDetailsActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Rebuilt from the list's adapter on every call, so it shows the rows as they are now. Each
     * item is cast to String, so the adapter must hold strings.
     */
    static List<String> rows(RecordingDetailsActivity activity) {
        List<String> rows = new ArrayList<String>();

        for (int i = 0; i < list(activity).getCount(); i++)
            rows.add((String) list(activity).getItemAtPosition(i));

        return rows;
    }

    static void tap(RecordingDetailsActivity activity, String row) {
        // On a missing row the failure message lists every row the screen has.
        assertTrue(row + " in " + rows(activity), rows(activity).contains(row));
        // Clicks the first row with that label if several share it.
        shadowOf(list(activity)).performItemClick(rows(activity).indexOf(row));
        // Runs whatever the click posted before the test checks its effect.
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the contacts provider's phone lookup with one contact: id 7, key "key1", "Ann". */
    static void contact() {
        // Registers a provider for the contacts authority in Robolectric's content resolver. Every
        // query gets a cursor with the _id, lookup and display_name columns. Only paths starting
        // with /phone_lookup get the one row, so any other query finds no contact.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "lookup", "display_name" });

                if (uri.getPath().startsWith("/phone_lookup"))
                    cursor.addRow(new Object[] { 7L, "key1", "Ann" });

                return cursor;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Idles the main looper until a worker thread's result shows, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, 10 s in all. The real sleep lets worker threads move on,
        // and idling the main looper runs the results they post to it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
