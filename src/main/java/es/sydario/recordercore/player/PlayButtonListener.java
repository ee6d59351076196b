/*
 * Toggles playback from the play button and keeps the icon and the keep-screen-on flag in step
 * with the state. The position is saved in the static PlayerActivity.currentPosition on pause and
 * restored before start, and the progress tasks read the same value.
 */
package es.sydario.recordercore.player;

import android.util.Log;
import android.view.View;

import es.sydario.recorder.R;

class PlayButtonListener implements View.OnClickListener {

    PlayButtonListener(PlayerActivity activity) {
        this.activity = activity;
    }

    final PlayerActivity activity;

    @Override
    public void onClick(View view) {
        if (activity.player != null && activity.player.isPlaying()) {
            activity.playButton.setImageResource(activity.playIconRes);
            activity.findViewById(R.id.viewPlayer).setKeepScreenOn(false);
            try {
                PlayerActivity.currentPosition = activity.player.getCurrentPosition();
                activity.player.pause();
            } catch (IllegalStateException e) {
                Log.d(PlayerActivity.class.getSimpleName(), "Pause Failed", e);
            }
        } else {
            activity.playButton.setImageResource(activity.pauseIconRes);
            activity.findViewById(R.id.viewPlayer).setKeepScreenOn(true);

            if (activity.player != null) {
                try {
                    activity.player.seekTo(PlayerActivity.currentPosition);
                    activity.player.start();
                } catch (IllegalStateException e) {
                    // A player that rejects seek or start is released and dropped, and then
                    // resetPlayer builds playback again.
                    activity.player.release();
                    activity.player = null;
                    activity.resetPlayer();
                }
            } else
                activity.resetPlayer();
        }
    }
}
