/*
 * Cancel handler that changes nothing, so accepted stays false and the dialog's onPause reports a
 * refusal.
 */
package es.sydario.recordercore.player;

import android.content.DialogInterface;

class WarningCancelListener implements DialogInterface.OnClickListener {
    WarningCancelListener(LoudnessWarningDialog owner) {
        this.owner = owner;
    }

    final LoudnessWarningDialog owner;

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
