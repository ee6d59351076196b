/*
 * Once the cloud account is authorized, marks the activity as authorized and then starts the cloud
 * download in the player mode given at construction.
 */
package es.sydario.recordercore;

/**
 * Called by AuthHelper once the cloud account is authorized: the download for playback goes on.
 */
class CloudAuthCallback {
    final RecordingDetailsActivity activity;
    final boolean playerMode;

    CloudAuthCallback(RecordingDetailsActivity activity, boolean playerMode) {
        this.activity = activity;
        this.playerMode = playerMode;
    }

    void onAuthorized() {
        activity.cloudAuthorized = true;
        activity.downloadFromCloud(playerMode);
    }
}
