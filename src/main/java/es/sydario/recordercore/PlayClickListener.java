/*
 * Fetches the recording through the activity with player mode on, the flag that CloudDownloadTask
 * passes on as playerMode.
 */
package es.sydario.recordercore;

import android.view.View;

/**
 * Plays the recording in the app's own player.
 */
class PlayClickListener implements View.OnClickListener {
    final RecordingDetailsActivity activity;

    PlayClickListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fetchRecording(true);
    }
}
