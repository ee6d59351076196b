/*
 * Turns hardware volume keys into one-step loudness changes on PlayerLoudnessDialog and keeps its
 * seek bar in step.
 */
package es.sydario.recordercore.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoudnessKeyListener implements DialogInterface.OnKeyListener {
    LoudnessKeyListener(PlayerLoudnessDialog owner) {
        this.owner = owner;
    }

    final PlayerLoudnessDialog owner;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A press sends a down and an up event; only the down moves the bar.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        // Dismissing does not end the handler, so the key below still changes loudness.
        if (owner.player == null || !owner.player.isPlaying())
            dialog.dismiss();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            owner.increaseLoudness();
            // setProgress fires LoudnessSeekBarListener, which passes the value to the player; for
            // example, loudness 5 with volume up becomes 6 and the bar shows 6.
            owner.seekBar.setProgress(owner.loudness);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            owner.decreaseLoudness();
            owner.seekBar.setProgress(owner.loudness);
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
            dialog.dismiss();
        // Every event is consumed, so volume keys never reach the system volume control while the
        // dialog is shown.
        return true;
    }
}
