/*
 * Fetches the recording through the activity with player mode off; PlayClickListener takes the
 * same path with it on.
 */
package es.sydario.recordercore;

import android.view.View;

/**
 * Opens the recording in another app chosen by its MIME type.
 */
class PlayerViewClickListener implements View.OnClickListener {
    final RecordingDetailsActivity activity;

    PlayerViewClickListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fetchRecording(false);
    }
}
