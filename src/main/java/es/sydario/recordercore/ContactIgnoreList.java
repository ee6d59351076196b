/*
 * A named list of contacts kept in RecordingDatabase's contact_lists table; subclasses choose
 * other names. Every operation opens the database, runs one query or change and closes it, so no
 * connection stays open between calls.
 */
package es.sydario.recordercore;

import android.content.Context;

/**
 * The contacts whose calls are not recorded in default mode 0. The list lives in
 * RecordingDatabase under its own list name.
 */
public class ContactIgnoreList {
    /**
     * Written into every row as the list column, for example "ignore".
     */
    private final String list;
    private final RecordingDatabase database;

    ContactIgnoreList(Context context, String list) {
        this.list = list;
        database = new RecordingDatabase(context);
    }

    /**
     * Returns a new object on each call; all of them share the same rows.
     */
    public static ContactIgnoreList getInstance(Context context) {
        return new ContactIgnoreList(context, "ignore");
    }

    /**
     * True when at least one row holds this list name and contact id.
     */
    public boolean contains(long contactId) {
        try {
            database.open();
            return database.isInList(list, contactId);
        }
        finally {
            database.close();
        }
    }

    /**
     * Nothing prevents duplicates, so adding a contact twice stores two rows.
     */
    public void add(Context context, String name, long contactId) {
        try {
            database.openWritable();
            database.addToList(list, name, contactId);
        }
        finally {
            database.close();
        }
    }

    /**
     * Removes every row for the contact in this list, duplicates included.
     */
    public void remove(long contactId) {
        try {
            database.openWritable();
            database.removeFromList(list, contactId);
        }
        finally {
            database.close();
        }
    }
}
