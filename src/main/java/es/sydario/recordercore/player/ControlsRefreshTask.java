/*
 * Runnable wrapper that lets the activity's control refresh be posted or scheduled as a task.
 */
package es.sydario.recordercore.player;

class ControlsRefreshTask implements Runnable {
    final PlayerActivity activity;

    ControlsRefreshTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshControls();
    }
}
