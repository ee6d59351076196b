/*
 * Consumes every key on the warning dialog. While playing, only volume down or back dismisses it,
 * and other keys, volume up included, do nothing; when not playing, any key dismisses it.
 */
package es.sydario.recordercore.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WarningKeyListener implements DialogInterface.OnKeyListener {

    WarningKeyListener(LoudnessWarningDialog owner) {
        this.owner = owner;
    }

    final LoudnessWarningDialog owner;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (owner.player != null && owner.player.isPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                dialog.dismiss();
            else if (keyCode == KeyEvent.KEYCODE_BACK)
                dialog.dismiss();
        } else
            dialog.dismiss();
        return true;
    }
}
