/*
 * Shows the shared PlayerActivity.currentPosition on the progress bar and as formatted text; it
 * touches views, so it must run on the main thread.
 */
package es.sydario.recordercore.player;

import es.sydario.recordercore.Utils;

class ProgressUpdateTask implements Runnable {
    ProgressUpdateTask(PlayerActivity activity) {
        this.activity = activity;
    }

    final PlayerActivity activity;

    public void run() {
        activity.progressBar.setProgress(PlayerActivity.currentPosition);
        activity.positionText.setText(Utils.format(
                PlayerActivity.currentPosition));
    }

}
