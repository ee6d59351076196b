/*
 * showDialog remembers and shows the current dialog; a worker thread calls dismissDialog, which
 * posts that dialog's dismissal to the UI thread.
 */
package es.sydario.recordercore;

import android.app.Activity;
import android.app.Dialog;

/**
 * Holds the progress dialog of the task that runs; a worker thread closes it through
 * dismissDialog.
 */
class ProgressTracker {
    final Activity activity;
    private Dialog dialog;

    ProgressTracker(Activity activity) {
        this.activity = activity;
    }

    void showDialog(Dialog dialog) {
        this.dialog = dialog;
        dialog.show();
    }

    void dismissDialog() {
        // Copied so the posted dismissal closes the dialog current at this call, even if
        // showDialog replaces it meanwhile; before any dialog is shown nothing happens.
        final Dialog shown = dialog;

        if (shown != null)
            activity.runOnUiThread(shown::dismiss);
    }
}
