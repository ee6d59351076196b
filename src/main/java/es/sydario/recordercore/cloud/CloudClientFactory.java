/*
 * Reads the setting on each call, so a changed choice takes effect at the next createClient.
 */
package es.sydario.recordercore.cloud;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * The client of the cloud chosen in the setting cloud-service ("dropbox" is type 0, "gdrive"
 * type 1), or null when none is chosen.
 */
public class CloudClientFactory {
    private final Context context;

    public CloudClientFactory(Context context) {
        this.context = context;
    }

    public CloudClient createClient() {
        // An unset setting reads as empty, matches neither name and gives null.
        String service = PreferenceManager.getDefaultSharedPreferences(context).getString("cloud-service", "");

        // Matching is exact and case-sensitive; any other value also gives null, which callers
        // must check.
        if (service.equals("dropbox"))
            return new CloudClient(context, 0);

        if (service.equals("gdrive"))
            return new CloudClient(context, 1);

        return null;
    }
}
