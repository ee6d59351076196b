/*
 * Base for dialog buttons that only close their dialog: onClick does nothing, and the alert dialog
 * dismisses itself after the listener returns.
 */
package es.sydario.recordercore;

import android.content.DialogInterface;

/**
 * A button that only closes its dialog: the dialog dismisses itself, and nothing else changes.
 */
class OkListener implements DialogInterface.OnClickListener {
    final RecordingDetailsActivity activity;

    OkListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
