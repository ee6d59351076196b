/*
 * When the confirm dialog's positive button is tapped, reads its check box and asks the activity
 * to delete the recording's files.
 */
package es.sydario.recordercore;

import android.content.DialogInterface;

/**
 * Deletes the recording; its cloud copy stays when "local only" is checked.
 */
class CloudDeleteYesListener implements DialogInterface.OnClickListener {
    final RecordingDetailsActivity activity;
    final ConfirmDialog confirmDialog;

    CloudDeleteYesListener(RecordingDetailsActivity activity, ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A checked box passes false as the first argument, which keeps the cloud copy; the second
        // argument is always true.
        activity.deleteRecordingFiles(!confirmDialog.isChecked(), true);
    }
}
