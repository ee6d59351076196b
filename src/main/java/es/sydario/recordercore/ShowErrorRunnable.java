/*
 * Keeps a reference to the activity so its error dialog can be shown later, from the UI thread
 * where dialogs must be shown.
 */
package es.sydario.recordercore;

/**
 * Shows the activity's error dialog; posted to the UI thread by showError.
 */
class ShowErrorRunnable implements Runnable {
    final RecordingDetailsActivity activity;

    ShowErrorRunnable(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorDialog.show();
    }
}
