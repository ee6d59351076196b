/*
 * On the confirming button, passes deletion of the local recording to the activity and reads
 * nothing from the dialog.
 */
package es.sydario.recordercore;

import android.content.DialogInterface;

class LocalDeleteYesListener implements DialogInterface.OnClickListener {
    final RecordingDetailsActivity activity;

    LocalDeleteYesListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteLocalRecording();
    }
}
