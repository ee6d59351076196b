/*
 * Puts the screen into its stopped state: it shows the last saved position, restores the play icon
 * and lets the display sleep. It touches views, so it has to run on the main thread.
 */
package es.sydario.recordercore.player;

import es.sydario.recorder.R;
import es.sydario.recordercore.Utils;

class PlaybackStopTask implements Runnable {
    final PlayerActivity activity;

    PlaybackStopTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(PlayerActivity.currentPosition);
        activity.positionText.setText(Utils.format(PlayerActivity.currentPosition));
        activity.playButton.setImageResource(activity.playIconRes);
        activity.findViewById(R.id.viewPlayer).setKeepScreenOn(false);
    }
}
