/*
 * Keeps the contacts whose recordings are saved automatically, reusing ContactIgnoreList's list
 * handling under the list name "autosave".
 */
package es.sydario.recordercore;

import android.content.Context;

/**
 * The contacts whose recordings are saved at once, a pro feature. It is stored as the ignore
 * lists are, under its own list name.
 */
public class AutoSaveList extends ContactIgnoreList {
    private AutoSaveList(Context context) {
        super(context, "autosave");
    }

    public static AutoSaveList getInstance(Context context) {
        return new AutoSaveList(context);
    }
}
