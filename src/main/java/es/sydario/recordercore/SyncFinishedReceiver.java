/*
 * The read replaces activity.recording, so every option built afterwards sees the synced state.
 */
package es.sydario.recordercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a sync the recording is read again and the options are rebuilt.
 */
class SyncFinishedReceiver extends BroadcastReceiver {
    final RecordingDetailsActivity activity;

    SyncFinishedReceiver(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            activity.database.open();
            activity.recording = activity.database.getRecording(activity.recordingId);
        }
        finally {
            // Closed in finally so a failed read still releases the database.
            activity.database.close();
        }

        // A null result means the sync removed the row, so the screen finishes instead of
        // rebuilding.
        if (activity.recording == null)
            activity.finish();
        else
            activity.buildOptionsList();
    }
}
