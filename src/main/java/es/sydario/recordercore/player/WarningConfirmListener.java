/*
 * OK handler that marks the warning accepted; the dialog reports this to its activity when it next
 * pauses.
 */
package es.sydario.recordercore.player;

import android.content.DialogInterface;

class WarningConfirmListener implements DialogInterface.OnClickListener {
    WarningConfirmListener(LoudnessWarningDialog owner) {
        this.owner = owner;
    }

    final LoudnessWarningDialog owner;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.accepted = true;
    }
}
