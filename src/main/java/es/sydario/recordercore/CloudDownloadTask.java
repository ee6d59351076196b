/*
 * Runs off the UI thread to fetch a cloud-only recording into a temporary file, then hands that
 * file to the activity to open in the chosen mode. A failure shows an error, and the progress
 * dialog closes in every case.
 */
package es.sydario.recordercore;

import es.sydario.recorder.R;

import java.io.IOException;

/**
 * Plays a recording held only in the cloud: runs on a worker thread, downloads it into the temp
 * folder, then opens that copy on the UI thread.
 */
class CloudDownloadTask implements Runnable {
    final RecordingDetailsActivity activity;
    final boolean playerMode;

    CloudDownloadTask(RecordingDetailsActivity activity, boolean playerMode) {
        this.activity = activity;
        this.playerMode = playerMode;
    }

    @Override
    public void run() {
        // Read once and held final, so the UI-thread lambda opens the same path the download
        // wrote.
        final String tempPath = activity.getTempPath();

        try {
            activity.prepareTempDir();
            activity.cloudClient.download(activity.recording.getCloudPath(), tempPath);
            activity.runOnUiThread(() -> activity.openRecordingFile(tempPath, playerMode));
        }
        catch (IOException e) {
            activity.showError(activity.getString(activity.resolveCloudString(R.string.failed_to_download_from_dropbox)));
        }
        finally {
            // On success the open was posted first, so the file opens before the dialog goes away.
            activity.progressTracker.dismissDialog();
        }
    }
}
