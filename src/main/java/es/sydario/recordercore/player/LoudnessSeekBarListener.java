/*
 * Applies seek bar moves to the player's loudness and copies the value back into the dialog so
 * that its onPause saves it.
 */
package es.sydario.recordercore.player;

import android.widget.SeekBar;

import com.appstar.audio.player.Player;

class LoudnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerLoudnessDialog owner;
    LoudnessSeekBarListener(PlayerLoudnessDialog owner, Player player) {
        this.owner = owner;
        this.player = player;
        progress = 0;
    }

    final Player player;
    /**
     * Runs for programmatic setProgress as well as for drags, since fromUser is not checked; when
     * loudness is not adjustable, only progress is recorded.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if(player!=null) {
            if (owner.player.isLoudnessAdjustable()) {
                player.setLoudness(progress);
                owner.loudness = progress;
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    int progress;
}
