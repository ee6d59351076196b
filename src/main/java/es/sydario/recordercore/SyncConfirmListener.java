/*
 * Deletes the cloud copy first, then the database row, then tells listeners of the change and
 * leaves the screen when the deleted row is the one shown.
 */
package es.sydario.recordercore;

import android.content.DialogInterface;

import es.sydario.recorder.R;

import java.io.IOException;

/**
 * Yes to a sync's delete question: the recording localId and its cloud copy cloudPath go.
 */
class SyncConfirmListener implements DialogInterface.OnClickListener {
    final RecordingDetailsActivity activity;
    final int messageResourceId;
    final String cloudPath;
    final long localId;

    SyncConfirmListener(RecordingDetailsActivity activity, int messageResourceId, String cloudPath, long localId) {
        this.activity = activity;
        this.messageResourceId = messageResourceId;
        this.cloudPath = cloudPath;
        this.localId = localId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecordingDatabase database = activity.database;

        try {
            // A null cloudPath or no cloud client skips the cloud step; a failed cloud delete
            // shows an error, but the local delete still runs.
            if (cloudPath != null && activity.cloudClient != null)
                activity.cloudClient.delete(cloudPath);
        }
        catch (IOException e) {
            activity.showError(activity.getString(activity.resolveCloudString(R.string.failed_to_delete_from_dropbox)));
        }

        try {
            database.openWritable();
            // The row id is narrowed to int for the lookup; a row that is already gone is skipped
            // quietly.
            RecordingInfo recording = database.getRecording((int) localId);

            if (recording != null)
                database.deleteRecording(recording);
        }
        finally {
            // Closed in finally so the database is released even when the lookup or delete throws.
            database.close();
        }

        database.notifyChanged();

        // Deleting the recording on screen leaves nothing to show, so the screen closes or goes to
        // the main screen.
        if (localId == activity.recordingId)
            activity.finishOrGoHome();
    }
}
