/*
 * Uses ContactIgnoreList's list handling under the name "ignore_alt"; OptionClickListener picks
 * this list whenever default_mode is anything other than "0".
 */
package es.sydario.recordercore;

import android.content.Context;

/**
 * The list that default modes other than 0 use: there a contact absent from it is the one
 * ignored.
 */
public class ContactIgnoreListAlt extends ContactIgnoreList {
    private ContactIgnoreListAlt(Context context) {
        super(context, "ignore_alt");
    }

    public static ContactIgnoreListAlt getInstance(Context context) {
        return new ContactIgnoreListAlt(context);
    }
}
