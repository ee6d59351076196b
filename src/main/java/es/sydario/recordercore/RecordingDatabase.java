/*
 * Stores recordings and named contact lists in two SQLite tables and turns recording rows into
 * RecordingInfo. Callers call open or openWritable, run queries or changes through the shared db
 * field, then close it. The query methods use db, so an open must come first. Deletion combines
 * the cloud client, the file system and the table, and a row stays while its cloud copy survives.
 * notifyChanged tells observers of CONTENT_URI that the data changed.
 */
package es.sydario.recordercore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.widget.Toast;

import es.sydario.recorder.R;

import java.io.File;
import java.io.IOException;

/**
 * The recordings and the contact lists, kept in SQLite. Each open or openWritable is paired with
 * a close.
 */
public class RecordingDatabase {
    static final Uri CONTENT_URI = Uri.parse("content://es.sydario.recorder/recordings");
    /**
     * The order matters: queryRecording reads the cursor by indexes 0 to 11 in exactly this order.
     */
    private static final String COLUMNS = "_id, name, path, phone_number, time, status, call_type, "
            + "duration, subject, cloud_location, cloud_path, cloud_meta_path";

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "recordings.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // status 0 unsaved, 1 saved; cloud_location 0 device only, 1 in the cloud, 2 pending upload; duration in ms.
            db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "path TEXT, phone_number TEXT, time INTEGER, status INTEGER DEFAULT 0, "
                    + "call_type INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, subject TEXT, "
                    + "cloud_location INTEGER DEFAULT 0, cloud_path TEXT, cloud_meta_path TEXT)");
            // One row per membership, holding the list name, the contact id and the display name,
            // with no key or uniqueness rule.
            db.execSQL("CREATE TABLE contact_lists (list TEXT, contact_id INTEGER, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Context context;
    private final Helper helper;
    /**
     * Set by open and openWritable and used by every query and change of this object.
     */
    SQLiteDatabase db;

    /**
     * The helper opens nothing here; the database opens only in open or openWritable.
     */
    public RecordingDatabase(Context context) {
        this.context = context;
        helper = new Helper(context);
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void openWritable() {
        db = helper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it opened, whichever open method was used.
     */
    public void close() {
        helper.close();
    }

    public String getSubject(int id) {
        // A missing row and a NULL subject both come back as "".
        String subject = queryString("SELECT subject FROM recordings WHERE _id = ?", id);
        return subject != null ? subject : "";
    }

    public String getPhoneNumber(int id) {
        // Unlike getSubject, this returns null for a missing row or a missing number.
        return queryString("SELECT phone_number FROM recordings WHERE _id = ?", id);
    }

    public RecordingInfo getRecording(int id) {
        return queryRecording("SELECT " + COLUMNS + " FROM recordings WHERE _id = ?",
                new String[] { String.valueOf(id) });
    }

    public RecordingInfo getLastRecording() {
        // Newest by time; for equal times the higher id wins.
        return queryRecording("SELECT " + COLUMNS + " FROM recordings ORDER BY time DESC, _id DESC LIMIT 1", null);
    }

    void setStatus(int id, int status) {
        update(id, "status", status);
    }

    void setSubject(int id, String subject) {
        update(id, "subject", subject);
    }

    /**
     * Also sets cloud_location to 1, the value isInCloud tests.
     */
    void setCloudPath(int id, String cloudPath) {
        ContentValues values = new ContentValues();
        values.put("cloud_location", 1);
        values.put("cloud_path", cloudPath);
        db.update("recordings", values, "_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Removes the cloud copy and the local file as asked. The row goes only when no cloud copy is
     * left: one that stays keeps the row as a cloud-only recording.
     */
    public void delete(RecordingInfo recording, boolean deleteOnCloud, boolean deleteLocal) {
        // Starts true only for cloud_location 1; a pending upload (2) counts as no cloud copy.
        boolean cloudCopyLeft = recording.isInCloud();

        if (deleteOnCloud && cloudCopyLeft) {
            // When a cloud copy is to be removed, the context must be a RecordingDetailsActivity,
            // whose cloud client does the deleting.
            RecordingDetailsActivity activity = (RecordingDetailsActivity) context;

            try {
                if (activity.cloudClient == null)
                    throw new IOException("No cloud is chosen");

                activity.cloudClient.delete(recording.getCloudPath());
                cloudCopyLeft = false;
            }
            catch (IOException e) {
                // A failed cloud delete, or one with no client, shows a toast and leaves
                // cloudCopyLeft true, so the row survives.
                Toast.makeText(context, activity.resolveCloudString(R.string.failed_to_delete_from_dropbox),
                        Toast.LENGTH_LONG).show();
            }
        }

        if (deleteLocal)
            new File(recording.getPath()).delete();

        // The row goes when the cloud delete succeeded or there was no cloud copy; a cloud copy
        // that was kept or failed to delete keeps the row. A recording with no cloud copy loses
        // its row even when deleteLocal is false, and its file then stays on disk.
        if (!cloudCopyLeft)
            db.delete("recordings", "_id = ?", new String[] { String.valueOf(recording.getId()) });
    }

    /** Removes the local file and the row, whatever the cloud holds. */
    public void deleteRecording(RecordingInfo recording) {
        // Unlike delete, this never touches the cloud client, so a cloud copy outlives the row.
        new File(recording.getPath()).delete();
        db.delete("recordings", "_id = ?", new String[] { String.valueOf(recording.getId()) });
    }

    public void notifyChanged() {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    boolean isInList(String list, long contactId) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM contact_lists WHERE list = ? AND contact_id = ?",
                new String[] { list, String.valueOf(contactId) });

        try {
            // True when at least one matching row exists.
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Inserts without looking for an existing row, so repeated adds store duplicates.
     */
    void addToList(String list, String name, long contactId) {
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("name", name);
        values.put("contact_id", contactId);
        db.insert("contact_lists", null, values);
    }

    /**
     * Deletes every row for the pair, duplicates included.
     */
    void removeFromList(String list, long contactId) {
        db.delete("contact_lists", "list = ? AND contact_id = ?", new String[] { list, String.valueOf(contactId) });
    }

    private void update(int id, String column, Object value) {
        ContentValues values = new ContentValues();
        // Every value is written as text; SQLite's INTEGER column affinity turns "1" back into the
        // integer 1 for status.
        values.put(column, String.valueOf(value));
        db.update("recordings", values, "_id = ?", new String[] { String.valueOf(id) });
    }

    private String queryString(String sql, int id) {
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

        try {
            // null for no matching row as well as for a NULL column.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no row matches.
     */
    private RecordingInfo queryRecording(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);

        try {
            if (!c.moveToFirst())
                return null;

            // contactKey and contactId are not columns, so they start as null and 0 and are filled
            // later by loadContactInfo; call_type is index 6, duration 7 and cloud_location 9.
            return new RecordingInfo(context, c.getInt(0), c.getString(1), c.getString(2),
                    c.getString(3), c.getLong(4), c.getInt(5), null, 0, c.getInt(6), c.getInt(7),
                    c.getString(8), c.getInt(9), c.getString(10), c.getString(11));
        }
        finally {
            c.close();
        }
    }
}
